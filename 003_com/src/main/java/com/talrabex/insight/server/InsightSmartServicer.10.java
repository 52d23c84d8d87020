/*
 * Server-side handlers that each answer one client request for entity unique lists, merges,
 * equivalence searches, entity searches, entity keys or a single search result. Each handler reads
 * named parameters from request and starts a ConnectionKeeper on oos. It then calls the
 * MedeConnector from serverParent and signals success or failure through the keeper before writing
 * the payload to oos. The search handlers first look for a matching query in the user group
 * connection's thumbnail query cache and reuse its stored results; on a miss they search and store
 * the new query there. Any exception is caught, answered with failure and logged with its stack
 * trace.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntityKey;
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

/**
 *  This is an InsightServicer "helper" class.
 *  <p>
 *  It is responsible for handling a single request from an Insight Client.
 *
 */

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Supplies the MedeConnector, the MEDE_ENABLED switch, user group connections for the query
	 * cache, and publishing after a merge.
	 */
	protected InsightSmartServer serverParent;
	/**
	 * Passed as the client address to getUserGroupConnection, so it helps pick which cached
	 * queries a request can reuse.
	 */
	protected String clientIP;
	/**
	 * Passed as the host address to getUserGroupConnection alongside clientIP.
	 */
	protected String hostIP;

	/**
	 * Every reply is written here, and the same stream is handed to each handler's
	 * ConnectionKeeper, so keeper signals and payload share one ordered stream.
	 */
	protected ObjectOutputStream oos;
	/**
	 * Source of all parameters, read by name; each handler reads only the names it needs.
	 */
	protected InsightRequest request;

	/**
	 * Replies with the distinct values of one field for an entity type, filtered by an optional
	 * relationship and comparator and limited by a threshold.
	 */
	protected void getEntityUniqueList()
	{
		debugOut("in getEntityUniqueList().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			Field field = (Field)request.getObjectParam("FIELD");
			int relationship = request.getIntegerParam("RELATIONSHIP");
			
			// The collection ID comes from the request through getRequestUniqueCollectionID and is
			// passed to every MedeConnector call.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// a comparator is only sent when a relationship is given
			String comparator = null;
			if (relationship != FieldCriterion.NO_RELATIONSHIP)
				comparator = request.getStringParam("COMPARATOR");

			int threshold = request.getIntegerParam("THRESHOLD");

			// All parameters are read before the keeper starts, so a failure while reading them
			// still lands in the catch and is answered with failure.
			ck.start();

			debugOut("Unique list, field [" + field.fieldDisplayName + ", " + field.fieldID + "], threshold: " + threshold);
			CriterionValue[] cvArray = null;

			// With MEDE disabled the client gets only a failure signal and no payload.
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				cvArray = mc.getUniqueList(uniqueCollectionID, entityTypeID, field, relationship, comparator, threshold);

				// A null array is sent as success followed by false, unlike an empty array, which
				// is sent as true and a count of 0. The client must read the boolean before it
				// expects a count.
				if (cvArray == null)
				{
					ck.sendSuccess();
					oos.writeBoolean(false);
				}
				else
				{
					debugOut(cvArray.length + " elements found.");
					ck.sendSuccess();
					oos.writeBoolean(true);
					// The count is written before the values so the client knows how many objects
					// to read.
					oos.writeInt(cvArray.length);
					for (int i = 0; i < cvArray.length; i++)
						oos.writeObject(cvArray[i]);
				}
				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception e)
		{
			// Covers exceptions from parameter reading, the MEDE call and the stream writes alike.
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Saves changes to a merge operation. Removes child entities that were deleted in the merge.
	 */
	protected void doEntityMerge()
	{
		debugOut("in getEntityEquivalenceSearchResults().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// The merge applies the change lists and deletions to this collection and then
			// publishes it.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int start = request.getIntegerParam("START");
			EntityEquivalenceQuery esc = (EntityEquivalenceQuery) request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			Collection changeLists = (Collection) request.getObjectParam("ENTITY_CHANGE_LIST");
			Collection childrenToRemove = (Collection) request.getObjectParam("MERGE_CHILD_ENTITIES");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String userName = request.getStringParam("USER_NAME");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userID = request.getIntegerParam("USER_ID");

			EntityEquivalenceQuery cachedEsc = null;

			UserGroupConnection ugc = null;

			ck.start();

			if (esc != null)
			{
				// get user group connection, so we can refer to cache later
				ugc =
					serverParent.getUserGroupConnection(
						sessionGroupName,
						sessionGroupCodeKey,
						clientIP,
						clientLocalIP,
						false,
						hostIP,
						userName,
						null,
						userCollection + "",
						null);

				// get the current entity equivalence search criteria class from cache (if it exists)
				if (ugc != null)
				{
					debugOut(
						"Searching for ESQ in user group connection in ["
							+ ugc.getGroupName()
							+ ", "
							+ ugc.getIPAddress()
							+ "].");

					cachedEsc = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					// check to see if it matches the requested list
					if (cachedEsc != null)
					{
						if (!cachedEsc.equals(esc))
						{
							cachedEsc = null;
						}
					}
				}
			}

			MedeConnector mc = serverParent.getMedeConnector();

			EquivalenceClass ec = null;
			// turn Collection into a List
			List changeListList = new ArrayList(changeLists);
			// apply available changes
			boolean md = false; //switch to assume if no changes, no problem
			// An empty change list counts as success. Otherwise lists are saved in order and the
			// loop stops at the first save that returns false. For example, with three lists where
			// the second fails, the third is never saved.
			if(changeListList.size() != 0) {
				for(Iterator i = changeListList.iterator(); i.hasNext(); ) {
					EntityChangeList cl = (EntityChangeList) i.next();
					md = mc.saveEntityChanges(uniqueCollectionID, cl.getEntityChanges(), profileID, userCollection, userID, false);
					if(!md) break;
				}
			}
			else {
				md = true;
			}

			// remove any entities needing removal due the the merge
			for(Iterator i = childrenToRemove.iterator(); md && i.hasNext(); ) {
				// Deletions run only while md is true, so a failed save skips all of them, and the
				// first failed delete stops the rest.
				Entity en = (Entity) i.next();
				md = md && mc.deleteEntity(uniqueCollectionID, en.getEntityTypeID(), en.getEntityID(), userID, profileID, userCollection, true, true);
			}

			// Publishing happens only after every save and delete succeeded.
			if(md) serverParent.publishImmediately(uniqueCollectionID, true);
			else
			{
				// Returning here keeps the success signal and payload from being sent after a
				// failure.
				ck.sendFailure();
				return;
			}

			ck.sendSuccess();

			oos.writeObject(ec);

			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Replies with one page of equivalence classes for an equivalence query. It reuses the query
	 * cached in the user group connection when that query equals the requested one.
	 */
	protected void getEntityEquivalenceSearchResults()
	{
		debugOut("in getEntityEquivalenceSearchResults().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityEquivalenceQuery cachedEsc = null;

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			EntityEquivalenceQuery esc = (EntityEquivalenceQuery) request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String userName = request.getStringParam("USER_NAME");

			ck.start();

			// A null query is answered with failure and no payload.
			if (esc != null)
			{
				// get user group connection, so we can refer to cache later
				UserGroupConnection ugc =
					serverParent.getUserGroupConnection(
						sessionGroupName,
						sessionGroupCodeKey,
						clientIP,
						clientLocalIP,
						false,
						hostIP,
						userName,
						null,
						userCollection + "",
						null);

				// get the current entity equivalence search critera class from cache (if it exists)
				if (ugc != null)
				{
					debugOut(
						"Searching for ESQ in user group connection in ["
							+ ugc.getGroupName()
							+ ", "
							+ ugc.getIPAddress()
							+ "].");

					cachedEsc = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					// check to see if it matches the requested list
					if (cachedEsc != null)
					{
						// A cached query that does not equal the request is dropped, so its
						// results are never served for a different query.
						if (!cachedEsc.equals(esc))
						{
							cachedEsc = null;
						}
					}
				}

				// do the actual search
				MedeConnector mc = serverParent.getMedeConnector();

				// On a miss the full result list is computed, stored on the request's query
				// object, and that object is put into the cache. A later equal request then skips
				// the search.
				if (cachedEsc == null)
				{
					List ecList = mc.doEntityEquivalenceSearch(uniqueCollectionID, esc);

					esc.setResults(ecList);

					if (ugc != null)
					{
						ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(esc);
					}

					cachedEsc = esc;
				}

				// The page comes from the cached or fresh results, but the sort type is taken from
				// the current request. An equal query can therefore be paged with a different sort
				// without searching again.
				List ecList = cachedEsc.getResults(start, length, esc.getPagingSortType());

				if (ecList != null)
				{
					// Only the classes on the requested page are filled with data, not the whole
					// result list.
					mc.populateEntityEquivalenceClassData(uniqueCollectionID, ecList);
				}

				ck.sendSuccess();
				// The total size of all results is written before the page, so the client can page
				// through the rest.
				oos.writeInt(cachedEsc.getResults().size());
				oos.writeObject(ecList);
				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	*	Performs entityTypeID-based entity search.
	*	<p>
	*	If start or length is -1, then no paging is done.
	*	<p>
	*	Chex search results cache for properly cached search criteria.
	*
	*/

	protected void getEntitySearchResults()
	{
		debugOut("in getEntitySearchResults().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery esq = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			boolean incMediaFiles = request.getBooleanParam("INCLUDE_MEDIA_FILES_FLAG");
			boolean entityIDsOnly = request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			boolean exclSPS = request.getBooleanParam("EXCLUDE_SPS");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String userName = request.getStringParam("USER_NAME");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profileID + ", UserCollection: " + userCollection);
			debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			// MEDE must be enabled, otherwise failure is sent with no payload.
			if (serverParent.MEDE_ENABLED)
			{
				long startTime = System.currentTimeMillis();
				long time = 0;
				// Starts as an empty list so a null query still yields a reply of 0 total and 0 on
				// the page.
				List essList = new Vector(0);

				// do entity search if necessary
				if (esq != null)
				{
					// do the actual search
					time = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery cachedEsq = null;

					UserGroupConnection ugc =
						serverParent.getUserGroupConnection(
							sessionGroupName,
							sessionGroupCodeKey,
							clientIP,
							clientLocalIP,
							false,
							hostIP,
							userName,
							null,
							userCollection + "",
							null);


					// get the matching entity search query from cache (if it exists)
					if (ugc != null)
					{
						debugOut(
							"Searching for ESQ in user group connection in ["
								+ ugc.getGroupName()
								+ ", "
								+ ugc.getIPAddress()
								+ "].");

						// The cache is asked for a query matching esq. A hit supplies both the
						// results and the stored result count.
						cachedEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

					if (cachedEsq == null)
					{
						// getTotalRecords is read right after doEntitySearch, so the count stored
						// with the query belongs to this search.
						List esList = mc.doEntitySearch(uniqueCollectionID, esq, null, entityIDsOnly);

						esq.setResults(esList);
						esq.setResultCount(mc.getTotalRecords());

						if (ugc != null)
						{
							// The cache is cleared before the new query is added, so after a miss
							// it holds only the latest search query.
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}

						cachedEsq = esq;
					}
					else
					{
						// re-use the cached query
						esq = cachedEsq;
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - time));

					time = System.currentTimeMillis();
					// grab requested metadata page
					if (start > -1 && length > -1)
					{
						// Paging copies at most length items starting at index start. For example,
						// start 20 and length 10 over 25 results copy indices 20 to 24, so 5
						// items.
						List resultsList = esq.getResults();

						essList = new Vector(length);
						for (int i = start; i < resultsList.size() && essList.size() < length; i++)
							essList.add(resultsList.get(i));
					}
					else
					{
						// A start or length of -1 returns the whole cached result list unpaged.
						essList = esq.getResults();
					}

					debugOut("Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));

					// fetch media file stuff if necessary
					if (incMediaFiles)
					{
						time = System.currentTimeMillis();

						// figure out which results still need their media files
						List esrsToFill = new Vector((essList != null ? essList.size() : 0));

						// Only page entries with no thumbnail files are sent to getEsrMediaFiles,
						// so entries already filled are not fetched again.
						for (int i = 0; essList != null && i < essList.size(); i++)
						{
							EntitySearchResult esr = (EntitySearchResult)essList.get(i);

							if (esr.getThumbnailFiles() == null
								|| esr.getThumbnailFiles().size() == 0)
							{
								esrsToFill.add(esr);
							}
						}

						mc.getEsrMediaFiles(esrsToFill, 0, profileID, userCollection, exclSPS);

						debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
					}
				}

				debugOut("Total entity search time: " + (System.currentTimeMillis() - startTime));

				ck.sendSuccess();

				debugOut("Total results size: " + (esq == null ? 0 : esq.getResultCount()));
				// The reply is the total result count, then the number on this page, then each
				// result as its own object. The first number can exceed the second when paging.
				oos.writeInt((esq == null ? 0 : esq.getResultCount()));
				debugOut("Page count size: " + (essList == null ? 0 : essList.size()));
				oos.writeInt((essList == null ? 0 : essList.size()));

				for (int i = 0; essList != null && i < essList.size(); i++)
					oos.writeObject(essList.get(i));

				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getEntitySearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	* Get all Entity Keys implementation. 
	* Useful anywhere where all entity keys are needed at once (as opposed to a list of EntitySearchResults).
	* input: EntitySearchQuery; no paging is done
	* return: the total result count followed by the entity keys that match the given entity search query
	*/
	protected void getAllEntityKeys()
	{
		debugOut("in getAllEntityKeys().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery esq = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean entityIDsOnly = request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String userName = request.getStringParam("USER_NAME");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profileID + ", UserCollection: " + userCollection);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
				long startTime = System.currentTimeMillis();
				long time = 0;
				// Stays empty when no query is given, so only a count of 0 is written after
				// success.
				List essList = new Vector(0);

				// do entity search if necessary
				if (esq != null)
				{
					// do the actual search
					time = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery cachedEsq = null;

					UserGroupConnection ugc =
						serverParent.getUserGroupConnection(
							sessionGroupName,
							sessionGroupCodeKey,
							clientIP,
							clientLocalIP,
							false,
							hostIP,
							userName,
							null,
							userCollection + "",
							null);


					// get the matching entity search query from cache (if it exists)
					if (ugc != null)
					{
						debugOut(
							"Searching for ESQ in user group connection in ["
								+ ugc.getGroupName()
								+ ", "
								+ ugc.getIPAddress()
								+ "].");

						// The cache lookup works as in getEntitySearchResults: a hit reuses its
						// results, and a miss replaces the cache contents with this query.
						cachedEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

					if (cachedEsq == null)
					{
						List esList = mc.doEntitySearch(uniqueCollectionID, esq, null, entityIDsOnly);

						esq.setResults(esList);
						esq.setResultCount(mc.getTotalRecords());

						if (ugc != null)
						{
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}

						cachedEsq = esq;
					}
					else
					{
						// re-use the cached query
						esq = cachedEsq;
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - time));

					time = System.currentTimeMillis();

					// grab all the results, no paging
					essList = esq.getResults();
				}

				debugOut("Total entity search time: " + (System.currentTimeMillis() - startTime));

				ck.sendSuccess();

				debugOut("Total results size: " + (esq == null ? 0 : esq.getResultCount()));
				// Only the total count precedes the keys; no separate key count is written.
				oos.writeInt((esq == null ? 0 : esq.getResultCount()));

				// send the entity keys
				Vector ekList = new Vector();
				debugOut("start packing up keys");   
				for (int i = 0; essList != null && i < essList.size(); i++)
				{
					// build up EntityKeyWrapper from EntitySearchResult
				    EntitySearchResult esr = (EntitySearchResult)essList.get(i);
				    // Each result becomes a key wrapper holding only its type ID and entity ID,
				    // and each wrapper is written as its own object.
				    EntityKeyWrapper ekw = new EntityKeyWrapper(esr.getEntityTypeID(), esr.getEntityID());
				    oos.writeObject(ekw);
				}

				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	*	Gets a single search result thumbnail for the given entity data.
	*	"Chexes" esq caching mechanism to set the correct EntitySearchResults to fill.
	*
	*/

	protected void getEntitySearchResult()
	{
		debugOut("in getEntitySearchResult().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityKey ek = (EntityKey) request.getObjectParam("ENTITY_KEY");
			EntitySearchQuery esq = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String userName = request.getStringParam("USER_NAME");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean exclSPS = request.getBooleanParam("EXCLUDE_SPS");

			EntitySearchResult esr = null;

			// The entity key is used here before any check, so a null key throws and the request
			// is answered with failure.
			debugOut("Get: EntityTypeID: " + ek.getEntityTypeID() + ", EntityID: " + ek.getEntityID() + ", ProfileID: " + profileID + ", UserCollection: " + userCollection);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
				long startTime = System.currentTimeMillis();
				long time = 0;

				// do thumbnail search if necessary ("chex" caching)
				if (esq != null)
				{
					// do the actual search
					time = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery cachedEsq = null;

					UserGroupConnection ugc =
						serverParent.getUserGroupConnection(
							sessionGroupName,
							sessionGroupCodeKey,
							clientIP,
							clientLocalIP,
							false,
							hostIP,
							userName,
							null,
							userCollection + "",
							null);


					// get the matching entity search query from cache (if it exists)
					if (ugc != null)
					{
						debugOut(
							"Searching for ESQ in user group connection in ["
								+ ugc.getGroupName()
								+ ", "
								+ ugc.getIPAddress()
								+ "].");

						cachedEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

					// check to see if cached ESQ
					if (cachedEsq != null)
					{
						// chex for and fetch/fill in current requested ESR
						esq = cachedEsq;

						((EntityKeyWrapper)ek).setIgnoreCollectionKey(true);

						// The cached results are searched with indexOf, which compares by equals.
						// This requires the key to be an EntityKeyWrapper and the results a
						// Vector, and the ignore flag is set on the key just before the
						// comparison.
						int i = ((Vector)(esq.getResults())).indexOf(ek);

						if (i > -1)
						{
							esr = (EntitySearchResult)((Vector)(esq.getResults())).get(i);

							debugOut("Found the ESR in the cache.");

							// A cached result lacking thumbnail files gets them fetched through a
							// one-element list; a result that already has them is sent as is.
							if (esr.getThumbnailFiles() == null
								|| esr.getThumbnailFiles().size() == 0)
							{
								// fill in thumb index and hit arrays
								debugOut("No thumbnails defined for the ESR.");

								List esrsToFill = new Vector(1);
								esrsToFill.add(esr);

								mc.getEsrMediaFiles(esrsToFill, 0, profileID, userCollection, exclSPS);

								debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
							}
						}
					}

					// Reached when no query was cached or the key was not among its results. MEDE
					// is asked directly for this one key, with -1 start and length for no paging.
					if (esr == null)
					{
						// no cached ESQ or ESR wasn't cached... call MEDE explicitly
						debugOut("ESR not found, reconstructing.");

						Vector esrUniqueList = new Vector(1);
						esrUniqueList.add(ek);

						List esrList = mc.getEntitySearchResults(uniqueCollectionID, esq, profileID, userCollection, -1, -1, esrUniqueList, true, false, exclSPS);

						// Only the first returned result is used; an empty or null list leaves esr
						// null.
						if(esrList != null && esrList.size() > 0)
							esr = (EntitySearchResult)((Vector) esrList).firstElement();
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - time));

					time = System.currentTimeMillis();
				}

				debugOut("Total entity search time: " + (System.currentTimeMillis() - startTime));

				ck.sendSuccess();
				// esr is null when no query was given or nothing was found, so the client must
				// accept a null object after success.
				oos.writeObject(esr);
				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntitySearchResult():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
}
