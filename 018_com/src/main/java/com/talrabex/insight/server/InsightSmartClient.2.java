package com.talrabex.insight.server;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This is the client side of a thumbnail search over several collections. Each listener is matched
 * to one of collectionConnections by collection key. The per-call results are kept in public
 * fields that each getThumbnails call resets.
 */
public class InsightSmartClient implements InsightServicerCommands
{

	// Variables needed by functions in this class.
	private static final ProxyPagingList
    proxyPagingList = new ProxyPagingList(0); // remembers paging instance IDs

	/**
	 * Listeners are matched to these connections with CollectionKeyDistributor.keysAgree. A
	 * listener with no agreeing connection is logged and skipped in every pass.
	 */
	protected              Vector   collectionConnections  = new Vector(1);
  /**
   * This is replaced at the start of each getThumbnails call and again once the distributions are
   * gathered.
   */
  public                 Vector   thumbnailDistributions;               //per-collection thumbnail distributions
  /**
   * This is reset to 0 at the start of every getThumbnails call.
   */
  public                 int      tallyCount;                           //count of all tally marks
  /**
   * The thumbnail wait loop reads this field directly, while the other stop checks call
   * continueThumbRetrieval().
   */
  public                 boolean  continueThumbRetrieval = true;        //continue retrieving thumb?
  /**
   * This is reset to 0 at the start of every getThumbnails call.
   */
  public                 int      skippedThumbnails;                    //number missing/problem thumbs

  /**
   * Retrieves the thumbnails associated with the given search in the collections of the
   * given listeners.  This variant takes two arrays of FieldMapping objects, one array for
   * fields required to be in the query and one array for fields that are not required.
   * <P>
   * If every collection already has a thumbnail distribution, those distributions are used.
   * Otherwise a <code>QueryGetter</code> is started for each collection to query it, and the
   * method waits until all of them are done.  The distributions are then turned into tally
   * marks, and a <code>ThumbnailGetter</code> for each collection retrieves the thumbnails
   * for the tally marks selected for that collection.
   *
   * @param maxThumbs             passed to the calculation of the distribution indexes and
   *                              to the selection of the relevant tally marks.
   * @param pageSize              passed to the retrieval and selection of the tally marks.
   * @param queryText             the text handed to each <code>QueryGetter</code>.
   * @param andFields             an array of FieldMappings required to be in the query.
   * @param orFields              an array of FieldMappings that are not required to be in the query.
   * @param keywords              the search keywords.
   * @param delete                passed negated to the <code>ThumbnailQuery</code>.
   * @param maxTallyMarks         passed to the <code>ThumbnailQuery</code>.
   * @param listeners             a Vector of <code>ResultsProgressListener</code> objects.
   * @return                      an array of <code>InsightSmartClientResults</code> objects, an
   *                              empty array if retrieval was stopped during the search, or
   *                              <code>null</code> if retrieval was stopped afterwards.
   *
   * @see                         InsightSmartClientResults
   */
  @SuppressWarnings("deprecation")
	public InsightSmartClientResults[] getThumbnails (int maxThumbs, int pageSize, String queryText, FieldMapping[] andFields, FieldMapping[] orFields, List keywords, boolean delete, int maxTallyMarks, Vector listeners)
  {
    CollectionConnection retrievedCollectionConnection = null;
    int dynamicTallyIndexes[];
    Integer currentIndex;
    Hashtable dynamicIndexTable;
    ThumbnailResultCollector thumbnailResultContainer = new ThumbnailResultCollector();
    QueryResultCollector queryResultContainer = new QueryResultCollector();
    // These are instance fields reset at the start of every call, so two calls on the same
    // instance share them.
    thumbnailDistributions = new Vector();
    Vector selectedTallyMarks = new Vector();
    Vector totalTallyMarks = new Vector();
    skippedThumbnails = 0;
    tallyCount = 0;
    String localAddress = getLocalAddress();
    boolean proxyServerMode = isProxyServerMode();

    // This stays true only if every listener with a matching connection already has a
    // distribution. A listener with no matching connection is skipped and does not force a query.
    boolean dynamicThumbnailDistributionAvailable = true;
    Vector queryGetters = new Vector();

    try
    {
      // Check stop retrieval.
      if (!continueThumbRetrieval())
      {
        // This is checked before any listener is touched, so a client that is already stopped
        // contacts no server and gets an empty array.
        throw new StopRetrievalException();
      }

      // Convert the array of fields to a Vector (the result is not used).
      InsightUtilities.toVector(andFields);

      // Loop through our listeners and collect the known distributions
      Enumeration listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          // The first connection whose key agrees with the listener's group is used, and later
          // matches are ignored. The same lookup is repeated in each pass below.
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
             listener.getGroupInfo().getThumbnailDistribution();
          if(dynamicThumbnailDistribution == null)
          {
            // A distribution is missing: drop the collected ones and query
            // every collection instead.
            dynamicThumbnailDistributionAvailable = false;
            queryResultContainer.clearResults();
            // The break leaves the whole listener loop. One missing distribution therefore
            // discards every distribution collected so far, and all collections are queried
            // instead. The totalRecords already set on earlier connections from their
            // distributions stays in place.
            break;
          }
          retrievedCollectionConnection.totalRecords = dynamicThumbnailDistribution.totalCount;
          queryResultContainer.addResult(dynamicThumbnailDistribution);

          debugOut("Found distribution for collection " + retrievedCollectionConnection.tci.collectionName + ":");
          for(int i = 0; i < dynamicThumbnailDistribution.tally.length; i++)
          {
            debugOut(" " + dynamicThumbnailDistribution.tally[i]);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      if(!dynamicThumbnailDistributionAvailable)
      {
    	  // keywords is dereferenced only on this query path, so it must be non-null whenever a
    	  // distribution is missing. It is converted once, and the same array goes to every query.
    	  Object[] keywordsArray = keywords.toArray();

    	  listenerEnumerator = listeners.elements();
    	  while (listenerEnumerator.hasMoreElements())
    	  {
    		  // Check stop retrieval.
    		  if (!continueThumbRetrieval())
    		  {
    			  throw new StopRetrievalException();
    		  }

    		  ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
    		  retrievedCollectionConnection = null;

    		  Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
    		  while (collectionConnectionsEnumerator.hasMoreElements())
    		  {
    			  CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
    			  if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
    			  {
    				  retrievedCollectionConnection = collectionConnection;
    				  break;
                }
              }

            if (retrievedCollectionConnection != null)
            {
            	// A single collection that cannot search the KEYWORDS field ends retrieval for
            	// every collection. stopRetrieval() is called first, and the catch below turns the
            	// throw into an empty result array.
            	if(ThumbnailQuery.isKeywordsFieldSearch(keywordsArray) && !retrievedCollectionConnection.tci.supportsKeywordsFieldSearching)
            	{
            		debugOut("Error in getThumbnails(): " + retrievedCollectionConnection.tci.getCollectionName() + " does not support KEYWORDS in data field search", 2);
            		stopRetrieval();
            		throw new StopRetrievalException();
            	}

            	listener.serverContacted(true);
            	// The query receives the negation of delete.
            	ThumbnailQuery thumbnailQuery = new ThumbnailQuery(
            			new CollectionKeyWrapper(retrievedCollectionConnection.tci.getInstitutionID(),
            					retrievedCollectionConnection.tci.getCollectionID(),
            					retrievedCollectionConnection.tci.getVCID()),
            					retrievedCollectionConnection.tci.getCollectionName(),
            					listener.getGroupInfo().getGroupID(),
            					andFields,
            					orFields,
            					keywordsArray,
            					!delete,
            					maxTallyMarks,
            					retrievedCollectionConnection.tci.getProfileID(),
            					retrievedCollectionConnection.tci.getUserCollection(),
            					retrievedCollectionConnection.tci.isPersonalCollection());

            	listener.getGroupInfo().setThumbnailQuery(thumbnailQuery);

            	if(InsightVersion.isBetweenVersions(retrievedCollectionConnection.tci.getServerVersion(),
            			new InsightVersion(3,10,9),
            			new InsightVersion(3,50,0)))
            	{
            		// For servers in this version range, the group info keeps the dynamic wrapper,
            		// and the QueryGetter below reads the query back from the group info. The
            		// paging list below still receives the unwrapped thumbnailQuery.
            		listener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));
            	}

            	// In proxy server mode the query is registered in the paging
            	// list and its paging ID is appended to the local address.
            	if(proxyServerMode)
            	{
            		// The paging list is static, so its IDs come from one list shared by every
            		// InsightSmartClient.
            		int pagingInstanceID = proxyPagingList.add(retrievedCollectionConnection,
            				thumbnailQuery);

                	// Suffixes pile up over the loop. With paging IDs 4 and 7, the first
                	// QueryGetter gets "addr(4)" and the second gets "addr(4)(7)". The fully
                	// suffixed string is also what the later passes hand to
                	// getCollectionSpecificTallyMarks and to every ThumbnailGetter.
                	localAddress += "(" + pagingInstanceID + ")";
            	}

            	QueryGetter queryGetter = new QueryGetter(listener.getGroupInfo().getThumbnailQuery(), retrievedCollectionConnection.tci, retrievedCollectionConnection, localAddress, listener, queryResultContainer, queryText);
            	queryGetters.add(queryGetter);
            	queryGetter.start();

            }
            else
            {
              debugOut("Could not find correct CollectionConnection.", 2);
            }
          }

          // This polls once a second until every started QueryGetter has reported to the
          // collector. If retrieval is stopped in the meantime, stop() and removeClient() are
          // called once for each getter before throwing.
          while (!queryResultContainer.doneCollecting())
          {
            //sleep every second to let other threads do work
        	Thread.sleep(1000);

            // Stop the query threads if retrieval was stopped
        	if (!continueThumbRetrieval())
            {
        	  debugOut("Stopping QueryGetter threads.");
          	  for(int i=0; i<queryGetters.size(); i++)
          	  {
          	    QueryGetter currentQueryGetter = (QueryGetter)queryGetters.get(i);
          		currentQueryGetter.stop();
          		queryResultContainer.removeClient();
        	  }
                throw new StopRetrievalException();
          }
        }
      }

      // This holds either the distributions the listeners already had or the ones the QueryGetters
      // collected, never a mix.
      thumbnailDistributions = queryResultContainer.getResults();

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        if(thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
              (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
          // A null tally becomes an empty array, so getDistributionIndexes can take its length.
          // Entries of other types are left unchanged.
          if(dynamicThumbnailDistribution.tally == null){dynamicThumbnailDistribution.tally = new DynamicDistributionBucketInfo[0];}
        }
      }

      // The result should hold one index per distribution, in the same order; this is checked just
      // below.
      dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, maxThumbs);
      dynamicIndexTable = new Hashtable(thumbnailDistributions.size());

      // Check if the number of thumbnail distributions is equal to the length of our
      // tally mark indexes.
      if(dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size())
      {
    	  // Indexes must pair one-to-one, by position, with thumbnailDistributions, because the
    	  // table below stores each distribution with the index at its position. This is not a
    	  // StopRetrievalException, so the catch only logs it. The method then returns whatever
    	  // the thumbnail collector holds, and no ThumbnailGetter has been started.
    	  throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
      }

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        // Each index is keyed by the distribution object itself, so the per-listener lookup below
        // depends on that object's equality.
        dynamicIndexTable.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
      }

      debugOut("Got tallyIndexes.");

      //Now that we know the thumbnailDistribution for each collection...
      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          listener.serverContacted(true);
          listener.findingPage();
          Vector tm = null;

          // Initialize currentIndex to null; just in case an error occurs.
          currentIndex = null;

          // Look up the tally index calculated for this collection's
          // distribution.
          if(listener.getGroupInfo().getThumbnailDistribution() != null)
          {
            // Hashtable.get throws on a null key, hence the null check above. The lookup only
            // finds an index when this listener's distribution equals one of the collected
            // results. Otherwise currentIndex stays null and this collection adds no tally marks.
            currentIndex = ((Integer)dynamicIndexTable.get(listener.getGroupInfo().getThumbnailDistribution()));
          }

          // Get the tally marks for the current collection.
          if(currentIndex != null)
          {
            debugOut(retrievedCollectionConnection.tci.getCollectionName() + " -> " + currentIndex.intValue());

            tm = getCollectionSpecificTallyMarks(
              currentIndex, pageSize, listener.getGroupInfo(),
              retrievedCollectionConnection.tci,
              retrievedCollectionConnection, localAddress);
          }
          else
          {
            debugOut("Could not find tally index for " + retrievedCollectionConnection.tci.getCollectionName());
          }

          if (tm != null)
          {
            debugOut("tm.size(): " + tm.size());
            // Make sure we get all the tally marks into one vector.
            for(int i = 0; i < tm.size(); i++)
            {
              totalTallyMarks.add((ThumbnailTallyMark)tm.get(i));
            }
          }
          else
          {
            debugOut("No TTMs returned from collection [" +
               retrievedCollectionConnection.tci.getInstitutionID() + ", " +
               retrievedCollectionConnection.tci.getCollectionID() + "].");
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      // Selection runs over the marks of all collections together, so each collection's share of
      // maxThumbs is decided here. The marks are then split back out by collection key below.
      selectedTallyMarks = getRelevantTallyMarks(
         maxThumbs, pageSize, totalTallyMarks);

      debugOut("Size of selectedTallyMarks: " + selectedTallyMarks.size(), 3);

      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          // Pick-out all TTMs returned from this collection.
          Vector collectionSpecificTallyMarks = new Vector();
          for (int i=0; i<selectedTallyMarks.size(); i++)
          {
            ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
            // Marks are routed back to a collection by key agreement. A mark whose key agrees with
            // no matched connection is never passed to a getter.
            if (CollectionKeyDistributor.keysAgree(ttm, retrievedCollectionConnection.tci)) {
              collectionSpecificTallyMarks.add(ttm);
            }
          }

          debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

          // A collection with no selected marks gets no ThumbnailGetter.
          if (collectionSpecificTallyMarks.size() > 0)
          {
            debugOut("About to create ThumbnailGetter, asking for "
                     + collectionSpecificTallyMarks.size() + " thumbs", 3);
            ThumbnailGetter thumbnailGetter =
               new ThumbnailGetter(
                  collectionSpecificTallyMarks, listener,
                  thumbnailResultContainer, retrievedCollectionConnection, this, localAddress);
            // Getters run concurrently and all feed the shared collector. The wait after this pass
            // reads the continueThumbRetrieval field directly, once a second.
            thumbnailGetter.start();
            debugOut("ThumbnailGetter started", 3);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      //sleep every second to let other threads do work
      while (!thumbnailResultContainer.doneCollecting() && continueThumbRetrieval)
        Thread.sleep(1000);
    }
    catch (Exception e)
    {
      // Only a stop yields an empty array. Any other exception is logged, and execution falls
      // through to the final check, which returns the results collected so far. The finally block
      // runs on both paths.
      if (e instanceof StopRetrievalException)
      {
        // Retrieval was stopped; return an empty array of results instead.
        return(new InsightSmartClientResults[0]);
      }

      debugOut("Exception in getThumbnails():\n" +
               InsightUtilities.getStackTrace(e), 2);
    }
    finally
    {
      // Check if we need to clean up the paging list.
      if(proxyServerMode)
      {
        // This runs on every exit, including the early return in the catch, so finish() is called
        // even when retrieval stops.
        proxyPagingList.finish();
      }
    }

    // Check stop retrieval.
    if (continueThumbRetrieval())
    {
      // This is reached after the thumbnail wait finishes, or after a non-stop exception that was
      // logged. In either case the collector's current results are returned.
      return (thumbnailResultContainer.getResults());
    }
    else
    {
      // Retrieval was stopped after the catch could see it, for example during the thumbnail wait.
      // Callers get null here, but an empty array for a stop thrown inside the try.
      return (null);
    }
  }


  /**
   * Retrieves the thumbnails associated with the given search in the collections of the
   * given listeners.  This variant takes one array of FieldMapping objects; the queries
   * it builds get an empty array of optional fields.
   * <P>
   * If every collection already has a thumbnail distribution, those distributions are used.
   * Otherwise a <code>QueryGetter</code> is started for each collection to query it, and the
   * method waits until all of them are done.  The distributions are then turned into tally
   * marks, and a <code>ThumbnailGetter</code> for each collection retrieves the thumbnails
   * for the tally marks selected for that collection.
   *
   * @param maxThumbs             passed to the calculation of the distribution indexes and
   *                              to the selection of the relevant tally marks.
   * @param pageSize              passed to the retrieval and selection of the tally marks.
   * @param queryText             the text handed to each <code>QueryGetter</code>.
   * @param andFields             an array of FieldMappings required to be in the query.
   * @param keywords              the search keywords.
   * @param maxTallyMarks         passed to the <code>ThumbnailQuery</code>.
   * @param listeners             a Vector of <code>ResultsProgressListener</code> objects.
   * @return                      an array of <code>InsightSmartClientResults</code> objects, an
   *                              empty array if retrieval was stopped during the search, or
   *                              <code>null</code> if retrieval was stopped afterwards.
   *
   * @see                         InsightSmartClientResults
   */
  @SuppressWarnings("deprecation")
	public InsightSmartClientResults[] getThumbnails (int maxThumbs, int pageSize, String queryText, FieldMapping[] andFields, List keywords ,int maxTallyMarks, Vector listeners)
  {
    CollectionConnection retrievedCollectionConnection = null;
    int dynamicTallyIndexes[];
    Integer currentIndex;
    Hashtable dynamicIndexTable;
    ThumbnailResultCollector thumbnailResultContainer = new ThumbnailResultCollector();
    QueryResultCollector queryResultContainer = new QueryResultCollector();
    // These instance fields are reset per call and shared by concurrent calls on the same
    // instance.
    thumbnailDistributions = new Vector();
    Vector selectedTallyMarks = new Vector();
    Vector totalTallyMarks = new Vector();
    skippedThumbnails = 0;
    tallyCount = 0;
    String localAddress = getLocalAddress();
    boolean proxyServerMode = isProxyServerMode();

    // This stays true only if every matched listener already carries a distribution.
    boolean dynamicThumbnailDistributionAvailable = true;
    Vector queryGetters = new Vector();

    try
    {
      // Check stop retrieval.
      if (!continueThumbRetrieval())
      {
        throw new StopRetrievalException();
      }

      // Convert the array of fields to a Vector (the result is not used).
      InsightUtilities.toVector(andFields);

      // Loop through our listeners and collect the known distributions
      Enumeration listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
             listener.getGroupInfo().getThumbnailDistribution();
          if(dynamicThumbnailDistribution == null)
          {
            // A distribution is missing: drop the collected ones and query
            // every collection instead.
            dynamicThumbnailDistributionAvailable = false;
            queryResultContainer.clearResults();
            // The break leaves the listener loop. One missing distribution discards every
            // collected one and sends all collections to the query path, while totalRecords set on
            // earlier connections is kept.
            break;
          }
          retrievedCollectionConnection.totalRecords = dynamicThumbnailDistribution.totalCount;
          queryResultContainer.addResult(dynamicThumbnailDistribution);

          debugOut("Found distribution for collection " + retrievedCollectionConnection.tci.collectionName + ":");
          for(int i = 0; i < dynamicThumbnailDistribution.tally.length; i++)
          {
            debugOut(" " + dynamicThumbnailDistribution.tally[i]);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      if(!dynamicThumbnailDistributionAvailable)
      {
    	  // keywords must be non-null here, because this path converts it. It is converted once,
    	  // and the same array goes to every query.
    	  Object[] keywordsArray = keywords.toArray();

    	  listenerEnumerator = listeners.elements();
    	  while (listenerEnumerator.hasMoreElements())
    	  {
    		  // Check stop retrieval.
    		  if (!continueThumbRetrieval())
    		  {
    			  throw new StopRetrievalException();
    		  }

    		  ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
    		  retrievedCollectionConnection = null;

    		  Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
    		  while (collectionConnectionsEnumerator.hasMoreElements())
    		  {
    			  CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
    			  if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
    			  {
    				  retrievedCollectionConnection = collectionConnection;
    				  break;
                }
              }

            if (retrievedCollectionConnection != null)
            {
            	listener.serverContacted(true);
            	// This differs from the variant with orFields in four ways: it has no optional
            	// fields, it passes a fixed false where that variant passes !delete, it adds a
            	// trailing true argument, and it does no KEYWORDS-field support check before
            	// building the query.
            	ThumbnailQuery thumbnailQuery = new ThumbnailQuery(
            			new CollectionKeyWrapper(retrievedCollectionConnection.tci.getInstitutionID(),
            					retrievedCollectionConnection.tci.getCollectionID(),
            					retrievedCollectionConnection.tci.getVCID()),
            					retrievedCollectionConnection.tci.getCollectionName(),
            					listener.getGroupInfo().getGroupID(),
            					andFields,
            					new FieldMapping [] {},
            					keywordsArray,
            					false,
            					maxTallyMarks,
            					retrievedCollectionConnection.tci.getProfileID(),
            					retrievedCollectionConnection.tci.getUserCollection(),
            					retrievedCollectionConnection.tci.isPersonalCollection(),
            					true);

            	listener.getGroupInfo().setThumbnailQuery(thumbnailQuery);

            	if(InsightVersion.isBetweenVersions(retrievedCollectionConnection.tci.getServerVersion(),
            			new InsightVersion(3,10,9),
            			new InsightVersion(3,50,0)))
            	{
            		// The wrapped query replaces the plain one in the group info, and the
            		// QueryGetter reads it from there. The paging list gets the unwrapped query.
            		listener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));
            	}

            	// In proxy server mode the query is registered in the paging
            	// list and its paging ID is appended to the local address.
            	if(proxyServerMode)
            	{
            		int pagingInstanceID = proxyPagingList.add(retrievedCollectionConnection,
            				thumbnailQuery);

                	// The suffixes pile up the same way as in the variant with orFields: each
                	// registered query adds one "(id)" to the address used from here on.
                	localAddress += "(" + pagingInstanceID + ")";
            	}

            	QueryGetter queryGetter = new QueryGetter(listener.getGroupInfo().getThumbnailQuery(), retrievedCollectionConnection.tci, retrievedCollectionConnection, localAddress, listener, queryResultContainer, queryText);
            	queryGetters.add(queryGetter);
            	queryGetter.start();
            }
            else
            {
              debugOut("Could not find correct CollectionConnection.", 2);
            }
          }

          // This polls once a second for the QueryGetters. On a stop, each getter is stopped and
          // unregistered before throwing.
          while (!queryResultContainer.doneCollecting())
          {
            //sleep every second to let other threads do work
        	Thread.sleep(1000);

            // Stop the query threads if retrieval was stopped
        	if (!continueThumbRetrieval())
            {
        	  debugOut("Stopping QueryGetter threads.");
          	  for(int i=0; i<queryGetters.size(); i++)
          	  {
          	    QueryGetter currentQueryGetter = (QueryGetter)queryGetters.get(i);
          		currentQueryGetter.stop();
          		queryResultContainer.removeClient();
        	  }
                throw new StopRetrievalException();
          }
        }
      }

      // This holds either the listeners' own distributions or the queried ones, never a mix.
      thumbnailDistributions = queryResultContainer.getResults();

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        if(thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
              (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
          // A null tally becomes an empty array before the indexes are computed.
          if(dynamicThumbnailDistribution.tally == null){dynamicThumbnailDistribution.tally = new DynamicDistributionBucketInfo[0];}
        }
      }

      dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, maxThumbs);
      dynamicIndexTable = new Hashtable(thumbnailDistributions.size());

      // Check if the number of thumbnail distributions is equal to the length of our
      // tally mark indexes.
      if(dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size())
      {
    	  // Indexes pair with distributions by position. A mismatch is logged in the catch, and
    	  // the method returns the collector's results without starting any ThumbnailGetter.
    	  throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
      }

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        dynamicIndexTable.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
      }

      debugOut("Got tallyIndexes.");

      //Now that we know the thumbnailDistribution for each collection...
      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          listener.serverContacted(true);
          listener.findingPage();
          Vector tm = null;

          // Initialize currentIndex to null; just in case an error occurs.
          currentIndex = null;

          // Look up the tally index calculated for this collection's
          // distribution.
          if(listener.getGroupInfo().getThumbnailDistribution() != null)
          {
            // The null check above keeps a null key away from Hashtable.get. A distribution that
            // equals none of the collected results leaves currentIndex null, and the collection
            // then adds no tally marks.
            currentIndex = ((Integer)dynamicIndexTable.get(listener.getGroupInfo().getThumbnailDistribution()));
          }

          // Get the tally marks for the current collection.
          if(currentIndex != null)
          {
            debugOut(retrievedCollectionConnection.tci.getCollectionName() + " -> " + currentIndex.intValue());

            tm = getCollectionSpecificTallyMarks(
              currentIndex, pageSize, listener.getGroupInfo(),
              retrievedCollectionConnection.tci,
              retrievedCollectionConnection, localAddress);
          }
          else
          {
            debugOut("Could not find tally index for " + retrievedCollectionConnection.tci.getCollectionName());
          }

          if (tm != null)
          {
            debugOut("tm.size(): " + tm.size());
            // Make sure we get all the tally marks into one vector.
            for(int i = 0; i < tm.size(); i++)
            {
              totalTallyMarks.add((ThumbnailTallyMark)tm.get(i));
            }
          }
          else
          {
            debugOut("No TTMs returned from collection [" +
               retrievedCollectionConnection.tci.getInstitutionID() + ", " +
               retrievedCollectionConnection.tci.getCollectionID() + "].");
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      selectedTallyMarks = getRelevantTallyMarks(
         maxThumbs, pageSize, totalTallyMarks);

      debugOut("Size of selectedTallyMarks: " + selectedTallyMarks.size(), 3);

      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          // Pick-out all TTMs returned from this collection.
          Vector collectionSpecificTallyMarks = new Vector();
          for (int i=0; i<selectedTallyMarks.size(); i++)
          {
            ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
            if (CollectionKeyDistributor.keysAgree(ttm, retrievedCollectionConnection.tci)) {
              collectionSpecificTallyMarks.add(ttm);
            }
          }

          debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

          if (collectionSpecificTallyMarks.size() > 0)
          {
            debugOut("About to create ThumbnailGetter, asking for "
                     + collectionSpecificTallyMarks.size() + " thumbs", 3);
            ThumbnailGetter thumbnailGetter =
               new ThumbnailGetter(
                  collectionSpecificTallyMarks, listener,
                  thumbnailResultContainer, retrievedCollectionConnection, this, localAddress);
            // Getters run concurrently. The wait after this pass polls the collector once a second
            // while the continueThumbRetrieval field is true.
            thumbnailGetter.start();
            debugOut("ThumbnailGetter started", 3);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }

      //sleep every second to let other threads do work
      while (!thumbnailResultContainer.doneCollecting() && continueThumbRetrieval)
        Thread.sleep(1000);
    }
    catch (Exception e)
    {
      // A stop gives an empty array. Other exceptions are logged, and the collector's results are
      // returned below.
      if (e instanceof StopRetrievalException)
      {
        // Retrieval was stopped; return an empty array of results instead.
        return(new InsightSmartClientResults[0]);
      }

      debugOut("Exception in getThumbnails():\n" +
               InsightUtilities.getStackTrace(e), 2);
    }
    finally
    {
      // Check if we need to clean up the paging list.
      if(proxyServerMode)
      {
        // finish() runs on every exit, including the stop return.
        proxyPagingList.finish();
      }
    }

    // Check stop retrieval.
    if (continueThumbRetrieval())
    {
      return (thumbnailResultContainer.getResults());
    }
    else
    {
      // A stop noticed after the try gives null. A stop inside the try gives an empty array.
      return (null);
    }
  }


}
