/*
 * Runs a multi-phase thumbnail search across remote collections for a set of progress listeners.
 * Each phase matches every listener to a CollectionConnection by key agreement. Distributions are
 * taken from the listeners' group info. If any matched listener lacks one, QueryGetter threads
 * query each matched collection and report into a QueryResultCollector. getDistributionIndexes
 * then picks one bucket per distribution, and getCollectionSpecificTallyMarks fetches tally marks
 * for it. getRelevantTallyMarks trims the pooled marks to a page, and per-collection
 * ThumbnailGetter threads fill a ThumbnailResultCollector that is polled once a second. Stop
 * checks sit between phases, and in proxy mode the shared paging list is finished in a finally
 * block on every exit.
 */
package com.talrabex.insight.server;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *  <b>InsightSmartClient</b> is the main class handling query and
 *  thumbnail retrieval for the Insight Server suite.  It runs on the
 *  client and contacts remote Insight Servers.  It gets the total
 *  thumbnail distribution across all Insight Servers so that the
 *  displayed thumbnails match the returned TTMs.  From the total
 *  thumbnail distribution, it selects a bucket of items to fill a
 *  page and instructs the Insight Servers to return those TTMs which
 *  correspond to that bucket.  It then polls remote Insight Servers
 *  for finished thumbnails and passes those results on.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/**
	 * Static, so one paging list is shared by every InsightSmartClient; proxy-mode queries are
	 * added to it and finish() is called when each getThumbnails call ends.
	 */
	private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

	/**
	 * Searched in order by every phase; the first connection whose tci keys agree with a
	 * listener's group tci is used, and a listener with no agreeing connection is only logged and
	 * skipped.
	 */
	protected Vector collectionConnections = new Vector(1);
    /**
     * The final polling loop reads this field directly, while the other stop checkpoints call
     * continueThumbRetrieval().
     */
    public boolean continueThumbRetrieval = true;

    /**
     * Replaced at the start of each getThumbnails call and then set to the collector's
     * distributions, so it reflects the latest call.
     */
    public Vector thumbnailDistributions;
    /**
     * Both counters are zeroed at the start of each getThumbnails call.
     */
    public int skippedThumbnails;
    public int tallyCount;

    /**
     *  Gets the relevant tally marks for the given query parameters from the
     *  collections listed in the listeners, then retrieves the thumbnails
     *  for those tally marks and returns the collected results.
     */
    public InsightSmartClientResults[] getThumbnails(
            int numberOfThumbnails, int startingTallyMarkLevel,
            String imageURLbase, FieldMapping[] dataFields,
            FieldMapping[] secondaryInformationFields, List queryTerm,
            boolean requireAllTerms, int maxResults, Vector listeners) {

        // resultCollector gathers thumbnails from ThumbnailGetter threads; queryResultCollector
        // gathers one distribution per collection, either from the listeners or from QueryGetter
        // threads.
        ThumbnailResultCollector resultCollector = new ThumbnailResultCollector();
        QueryResultCollector queryResultCollector = new QueryResultCollector();
        thumbnailDistributions = new Vector();
        Vector selectedTallyMarks = new Vector();
        skippedThumbnails = 0;
        tallyCount = 0;
        // Becomes true when a matched listener has no distribution yet, which switches the call
        // into querying every collection.
        boolean databaseQuery = false;

        // The local address is the default client id sent to servers; in proxy mode each listener
        // gets its own suffixed id instead.
        String clientIPorDomainName = getLocalAddress();
        boolean proxyServerMode = isProxyServerMode();
        // Remembers the client id each listener's query used, so the tally-mark and thumbnail
        // phases contact the server under that same id.
        Hashtable listenerClientIds = new Hashtable();

        // Keeps the started QueryGetter threads so they can be stopped if retrieval is cancelled
        // while waiting for them.
        Vector threads = new Vector();

        try {
	        // A stop here, before any work, ends up in the catch block and returns an empty array.
	        if (!continueThumbRetrieval()) {
	        	throw new StopRetrievalException();
	        }

            InsightUtilities.toVector(dataFields);

            // Phase 1: reuse distributions the listeners' group info already holds.
            for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {

	        	if (!continueThumbRetrieval()) {
	                throw new StopRetrievalException();
	            }

	        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            // The first connection whose keys agree wins, so any later agreeing connection is
	            // never used.
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                DynamicThumbnailDistribution dtd = l.getGroupInfo().getThumbnailDistribution();
	                // One missing distribution forces a fresh query of every collection, so
	                // distributions already added are discarded and this loop ends at once.
	                if (dtd == null) {
	                	databaseQuery = true;
	                	queryResultCollector.clearResults();
	                	break;
	                }

	                // Records the collection's total record count on the connection.
	                connection.totalRecords = dtd.totalCount;
					queryResultCollector.addResult(dtd);

					debugOut("Found distribution for collection " + connection.tci.collectionName + ":");
					for (int i=0; i<dtd.tally.length; i++) {
						debugOut(" " + (dtd.tally)[i]);
					}
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
			}

	        // Phase 2, run only when a distribution was missing: builds one ThumbnailQuery per
	        // matched collection and runs it in its own QueryGetter thread.
	        if (databaseQuery) {
			    Object[] terms = queryTerm.toArray();
			    ThumbnailQuery tq;

				for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {

		        	if (!continueThumbRetrieval()) {
	                    throw new StopRetrievalException();
	                }

		        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

			        CollectionConnection connection = null;
		            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
		            	CollectionConnection temp = (CollectionConnection)e.nextElement();
		            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
		            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
		            		connection = temp;
		            		break;
		            	}
		            }

		            if (connection != null) {
		                // A keyword-field search against a collection lacking that support stops
		                // the whole retrieval, not just this collection, so the call returns an
		                // empty array.
		                if (ThumbnailQuery.isKeywordsFieldSearch(terms) && !connection.tci.supportsKeywordsFieldSearching) {
		                    debugOut("Error in getThumbnails():" + " " + connection.tci.getCollectionName() + " does not support KEYWORDS in data field search", 2);
		                    stopRetrieval();
		                    throw new StopRetrievalException();
		                } else {
		                    l.serverContacted(true);
		                    // Key, name, profile and user/personal flags all come from the
		                    // connection's tci; !requireAllTerms is passed, so this flag is the
		                    // inverse of the caller's argument.
		                    tq = new ThumbnailQuery(
		                            new CollectionKeyWrapper(
		                            	connection.tci.getInstitutionID(),
		                            	connection.tci.getCollectionID(),
		                            	connection.tci.getVCID()),
		                            connection.tci.getCollectionName(),
		                            (l.getGroupInfo()).getGroupID(), dataFields,
		                            secondaryInformationFields, terms, !requireAllTerms,
		                            maxResults, connection.tci.getProfileID(),
		                            connection.tci.getUserCollection(),
		                            connection.tci.isPersonalCollection());

		                    (l.getGroupInfo()).setThumbnailQuery(tq);

	                        // For a server version that isBetweenVersions places between 3.10.9
	                        // and 3.50.0, the stored query becomes its dynamic-distribution form;
	                        // the QueryGetter reads the stored query, while the paging list below
	                        // receives the plain tq.
	                        if (InsightVersion.isBetweenVersions(connection.tci.getServerVersion(), new InsightVersion(3,10,9), new InsightVersion(3,50,0))) {
	                            (l.getGroupInfo()).setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(tq));
	                        }

	                        String queryClientId = clientIPorDomainName;
	                        if (proxyServerMode) {
		                        int pagingListIndex = proxyPagingList.add(connection, tq);
		                        // Each query carries only its own suffix, such as host(1), and
		                        // that id is kept for this listener's tally-mark and thumbnail
		                        // phases below.
		                        queryClientId = clientIPorDomainName + "(" + pagingListIndex + ")";
		                    }
		                    // Stored even outside proxy mode, where the id is simply the local
		                    // address.
		                    listenerClientIds.put(l, queryClientId);

		                    QueryGetter q = new QueryGetter(l.getGroupInfo().getThumbnailQuery(),
		                                           connection.tci, connection,
		                                           queryClientId, l, queryResultCollector, imageURLbase);
		                    threads.add(q);
		                    q.start();
		                }
		            } else {
		            	debugOut("Could not find correct CollectionConnection.", 2);
		            }
				}

		        // Polls once a second; on a stop, each QueryGetter is stopped and one client
		        // removed from the collector per thread before an empty array is returned.
		        while (!queryResultCollector.doneCollecting()) {
		            Thread.sleep(1000);
	                if (!continueThumbRetrieval()) {
	                	debugOut("Stopping QueryGetter threads.");
	                	for (int i=0; i<threads.size(); i++) {
		                	QueryGetter q = (QueryGetter)threads.get(i);
		                	q.stop();
		                	queryResultCollector.removeClient();
	                	}
	                    throw new StopRetrievalException();
	                }
		        }
	        }

	        // Holds either the listener-supplied distributions from phase 1 or the ones the
	        // QueryGetter threads reported.
	        thumbnailDistributions = queryResultCollector.getResults();

	        // Null tallies are swapped for zero-length arrays so the index step and later readers
	        // see an empty bucket list rather than null.
	        for (int i=0; i<thumbnailDistributions.size(); i++) {
	        	if (thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution) {
	        		DynamicThumbnailDistribution d = (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
	        		if (d.tally == null) {
	        			d.tally = new DynamicDistributionBucketInfo[0]; // have to create an empty array
	        		}
	        	}
	        }

	        // getDistributionIndexes chooses one bucket index per distribution, looking at all
	        // distributions together and the page size.
	        int[] dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, numberOfThumbnails);

	        Hashtable distributionToIndex = new Hashtable(thumbnailDistributions.size());

			// A null result or a count mismatch throws; the catch logs it, and the method then
			// returns the thumbnail collector's results, or null if stopped.
			if (dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size()) {
				throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
			}

			// Position i of the index array belongs to distribution i, so each distribution object
			// is keyed to its own bucket.
			for (int i=0; i<thumbnailDistributions.size(); i++) {
				distributionToIndex.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
			}

			debugOut("Got tallyIndexes.");

	        // Phase 3: fetch tally marks for each collection's chosen bucket and pool them in
	        // selectedTallyMarks.
	        for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
	        	if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }
	        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                l.serverContacted(true);
	                l.findingPage();

	                Vector tmpmk = null;
	                Integer bucket = null;

	                // A listener whose group has no distribution, or one not found among the keys,
	                // gets no bucket and adds no tally marks.
	                if (l.getGroupInfo().getThumbnailDistribution() != null) {
	                	bucket =  (Integer)distributionToIndex.get(l.getGroupInfo().getThumbnailDistribution());
	                }

		            if (bucket != null) {
			            debugOut(connection.tci.getCollectionName() + " -> " + bucket);
		                // Uses this listener's query client id, falling back to the local address
		                // when no id was recorded in phase 2.
		                tmpmk = getCollectionSpecificTallyMarks(bucket, startingTallyMarkLevel, l.getGroupInfo(),
		                		connection.tci, connection, (listenerClientIds.containsKey(l) ? (String)listenerClientIds.get(l) : clientIPorDomainName));
	                } else {
			            debugOut("Could not find tally index for " + connection.tci.getCollectionName());
	                }

	                if (tmpmk != null) {
		                debugOut("tm.size(): " + tmpmk.size());
		                for (int i = 0; i < tmpmk.size(); i++) {
		                    selectedTallyMarks.add((ThumbnailTallyMark)tmpmk.get(i));
		                }
	                } else {
	                    debugOut("No TTMs returned from collection [" + connection.tci.getInstitutionID() +
	                                           ", " + connection.tci.getCollectionID() + "].");
	                }
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
	        }

	        // Condense TTMs down to desired size for page
	        Vector relevantTTMs = getRelevantTallyMarks(numberOfThumbnails,
	            startingTallyMarkLevel, selectedTallyMarks);

	        debugOut("Size of selectedTallyMarks: " + relevantTTMs.size(), 3);

	        // Phase 4: split the trimmed page back out by collection and start one ThumbnailGetter
	        // per collection that has marks.
	        for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
	        	if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }
	        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                // Get TTMs that pertain ONLY to the current collection
	                Vector collectionSpecificTallyMarks = new Vector();

	                for (int i = 0; i < relevantTTMs.size(); i++) {
	                    ThumbnailTallyMark tm = (ThumbnailTallyMark)relevantTTMs.get(i);
	                    // Marks are assigned by key agreement with the connection, so each mark is
	                    // fetched from the collection it belongs to.
	                    if (CollectionKeyDistributor.keysAgree(tm, connection.tci)) {
	                        collectionSpecificTallyMarks.add(tm);
	                    }
	                }

	                debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

	                // Get thumbnails from current collection
	                if (collectionSpecificTallyMarks.size() > 0) {
	                	debugOut("About to create ThumbnailGetter, asking for " + collectionSpecificTallyMarks.size() + " thumbs", 3);
	                    // The getter receives this client, the listener and the same client id as
	                    // earlier phases; it runs asynchronously and reports into resultCollector,
	                    // and no getter starts for a collection without marks.
	                    ThumbnailGetter thumbnailGetter = new ThumbnailGetter(collectionSpecificTallyMarks,
	                        l, resultCollector, connection, this, (listenerClientIds.containsKey(l) ? (String)listenerClientIds.get(l) : clientIPorDomainName));
	                    thumbnailGetter.start();
	                    debugOut("ThumbnailGetter started", 3);
	                }
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
	        }

	        // Waits, checking once a second, until every getter has reported or the stop field is
	        // cleared.
	        while (!resultCollector.doneCollecting() && continueThumbRetrieval) {
	            Thread.sleep(1000);
	        }
        } catch (Exception e) {
            // A stop at any checkpoint returns an empty array; other exceptions are logged and
            // fall through to the return below.
            if (e instanceof StopRetrievalException) {
                return new InsightSmartClientResults[0];
            } else {
                debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e), 2);
            }
        } finally {
            // Runs on every exit, including the early empty-array return, so the shared paging
            // list is finished whenever proxy mode was on.
            if (proxyServerMode) {
            	proxyPagingList.finish();
            }
        }

        // Null is returned instead of results when retrieval was stopped after the last
        // checkpoint, such as during the final wait or after a logged exception.
        if (continueThumbRetrieval()) {
            return resultCollector.getResults();
        } else {
            return null;
        }
    }

    /**
     *  Gets the relevant tally marks for the given query parameters from the
     *  collections listed in the listeners, then retrieves the thumbnails
     *  for those tally marks and returns the collected results.
     */
	public InsightSmartClientResults[] getThumbnails(
			int numberOfThumbnails, int startingTallyMarkLevel,
			String imageURLbase, FieldMapping[] dataFields, List queryTerm,
			int maxResults, Vector listeners)
	{
		// Same four phases as the longer overload, but without secondary fields or a keyword-field
		// check, and with the query flag fixed.
		ThumbnailResultCollector resultCollector = new ThumbnailResultCollector();
		QueryResultCollector queryResultCollector = new QueryResultCollector();
		thumbnailDistributions = new Vector();
		Vector selectedTallyMarks = new Vector();
		skippedThumbnails = 0;
		tallyCount = 0;
		boolean databaseQuery = false;

	    String clientIPorDomainName = getLocalAddress();
	    // Proxy mode is read once per call, so the paging list is finished in the finally block
	    // only if it was on at the start.
	    boolean proxyServerMode = isProxyServerMode();
	    Hashtable listenerClientIds = new Hashtable();

		Vector threads = new Vector();

		try {
	        if (!continueThumbRetrieval()) {
	        	throw new StopRetrievalException();
	        }

			InsightUtilities.toVector(dataFields);

	        // Phase 1: reuse distributions the listeners' group info already holds.
	        for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
	        	if (!continueThumbRetrieval()) {
	                throw new StopRetrievalException();
	            }
	        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                DynamicThumbnailDistribution dtd = l.getGroupInfo().getThumbnailDistribution();
	                // One missing distribution discards those already collected and switches to
	                // querying every collection.
	                if (dtd == null) {
	                	databaseQuery = true;
	                	queryResultCollector.clearResults();
	                	break;
	                }

	                connection.totalRecords = dtd.totalCount;
					queryResultCollector.addResult(dtd);

					debugOut("Found distribution for collection " + connection.tci.collectionName + ":");
					for (int i=0; i<dtd.tally.length; i++) {
						debugOut(" " + (dtd.tally)[i]);
					}
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
			}

	        // Phase 2: every matched collection is queried, with no check of keyword-field
	        // support.
	        if (databaseQuery) {

				Object[] terms = queryTerm.toArray();
				ThumbnailQuery tq;
				for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
		        	if (!continueThumbRetrieval()) {
	                    throw new StopRetrievalException();
	                }
		        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

			        CollectionConnection connection = null;
		            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
		            	CollectionConnection temp = (CollectionConnection)e.nextElement();
		            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
		            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
		            		connection = temp;
		            		break;
		            	}
		            }

		            if (connection != null) {
	                    l.serverContacted(true);

		                // Passes an empty secondary-field array, false for the flag the other
		                // overload derives from requireAllTerms, and an extra trailing true.
		                tq = new ThumbnailQuery(
		                		new CollectionKeyWrapper(
		                			connection.tci.getInstitutionID(),
		                			connection.tci.getCollectionID(),
		                			connection.tci.getVCID()),
		                		connection.tci.getCollectionName(),
		                		(l.getGroupInfo()).getGroupID(), dataFields,
		                		new FieldMapping[0], terms, false, maxResults,
		                		connection.tci.getProfileID(), connection.tci.getUserCollection(),
		                		connection.tci.isPersonalCollection(), true);

		                (l.getGroupInfo()).setThumbnailQuery(tq);

	                    // Servers in the 3.10.9 to 3.50.0 range get the dynamic-distribution form
	                    // as the stored query; the paging list still receives tq.
	                    if (InsightVersion.isBetweenVersions(connection.tci.getServerVersion(), new InsightVersion(3,10,9), new InsightVersion(3,50,0))) {
                            (l.getGroupInfo()).setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(tq));
	                    }

	                    String queryClientId = clientIPorDomainName;
	                    if (proxyServerMode) {
		                    int pagingListIndex = proxyPagingList.add(connection, tq);
		                    // Each query carries only its own suffix, and that id is kept for
		                    // this listener in the later phases.
		                    queryClientId = clientIPorDomainName + "(" + pagingListIndex + ")";
	                    }
	                    // The id is kept per listener so phases 3 and 4 reuse it.
	                    listenerClientIds.put(l, queryClientId);

		                QueryGetter q = new QueryGetter(l.getGroupInfo().getThumbnailQuery(),
		                                       connection.tci, connection,
		                                       queryClientId, l, queryResultCollector, imageURLbase);
		                threads.add(q);
		                q.start();
		            } else {
		            	debugOut("Could not find correct CollectionConnection.", 2);
		            }
				}

		        // On a stop while waiting, each QueryGetter is stopped and removed from the
		        // collector before an empty array is returned.
		        while (!queryResultCollector.doneCollecting()) {
		            Thread.sleep(1000);
	                if (!continueThumbRetrieval()) {
	                	debugOut("Stopping QueryGetter threads.");
	                	for (int i=0; i<threads.size(); i++) {
		                	QueryGetter q = (QueryGetter)threads.get(i);
		                	q.stop();
		                	queryResultCollector.removeClient();
	                	}
	                    throw new StopRetrievalException();
	                }
		        }
	        }

	        thumbnailDistributions = queryResultCollector.getResults();

	        // Null tallies become zero-length arrays before indexes are chosen.
	        for (int i=0; i<thumbnailDistributions.size(); i++) {
	        	if (thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution) {
	        		DynamicThumbnailDistribution d = (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
	        		if (d.tally == null) {
	        			d.tally = new DynamicDistributionBucketInfo[0]; // have to create an empty array
	        		}
	        	}
	        }

	        int[] dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, numberOfThumbnails);

	        Hashtable distributionToIndex = new Hashtable(thumbnailDistributions.size());

			// A failed index calculation is thrown, logged by the catch, and the method falls
			// through to the final return.
			if (dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size()) {
				throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
			}

			// Index i belongs to distribution i, giving each distribution object its bucket.
			for (int i=0; i<thumbnailDistributions.size(); i++) {
				distributionToIndex.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
			}

			debugOut("Got tallyIndexes.");

	        // Phase 3: pool the tally marks of each collection's chosen bucket.
	        for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
	        	if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }
	        	ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                l.serverContacted(true);
	                l.findingPage();

					Vector tmpmk = null;
					Integer bucket = null;
					// No bucket is found when the listener's distribution is missing or not among
					// the keys, and then this collection adds nothing.
					if (l.getGroupInfo().getThumbnailDistribution() != null) {
                        bucket =  (Integer)distributionToIndex.get(l.getGroupInfo().getThumbnailDistribution());
					}

		            if (bucket != null) {
			            debugOut(connection.tci.getCollectionName() + " -> " + bucket);
		                tmpmk = getCollectionSpecificTallyMarks(bucket, startingTallyMarkLevel, l.getGroupInfo(),
		                	connection.tci, connection, (listenerClientIds.containsKey(l) ? (String)listenerClientIds.get(l) : clientIPorDomainName));
		            } else {
			            debugOut("Could not find tally index for " + connection.tci.getCollectionName());
		            }

	                if (tmpmk != null) {
		                debugOut("tm.size(): " + tmpmk.size());
		                for (int i = 0; i < tmpmk.size(); i++) {
		                    selectedTallyMarks.add((ThumbnailTallyMark)tmpmk.get(i));
		                }
	                } else {
	                    debugOut("No TTMs returned from collection [" + connection.tci.getInstitutionID() +
	                                           ", " + connection.tci.getCollectionID() + "].");
	                }
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
	        }

	        // Condense TTMs down to desired size for page
	        Vector relevantTTMs = getRelevantTallyMarks(numberOfThumbnails,
	            startingTallyMarkLevel, selectedTallyMarks);

	        debugOut("Size of selectedTallyMarks: " + relevantTTMs.size(), 3);

	        // Phase 4: route the trimmed marks back to their collections and start a
	        // ThumbnailGetter for each non-empty set.
	        for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
	        	if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }
	            ResultsProgressListener l = (ResultsProgressListener)en.nextElement();

		        CollectionConnection connection = null;
	            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); ) {
	            	CollectionConnection temp = (CollectionConnection)e.nextElement();
	            	TrinityCollectionInfo tci = l.getGroupInfo().getTci();
	            	if (CollectionKeyDistributor.keysAgree(temp.tci, tci)) {
	            		connection = temp;
	            		break;
	            	}
	            }

	            if (connection != null) {
	                // Get TTMs that pertain ONLY to the current collection
	                Vector collectionSpecificTallyMarks = new Vector();

	                for (int i = 0; i < relevantTTMs.size(); i++) {
	                    ThumbnailTallyMark tm = (ThumbnailTallyMark)relevantTTMs.get(i);
	                    // Key agreement between mark and connection decides which collection
	                    // fetches each thumbnail.
	                    if (CollectionKeyDistributor.keysAgree(tm, connection.tci)) {
	                        collectionSpecificTallyMarks.add(tm);
	                    }
	                }

	                debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

	                // Get thumbnails from current collection
	                if (collectionSpecificTallyMarks.size() > 0) {
	                	debugOut("About to create ThumbnailGetter, asking for " + collectionSpecificTallyMarks.size() + " thumbs", 3);
	                    // Runs asynchronously, reporting into resultCollector under the listener's
	                    // recorded client id.
	                    ThumbnailGetter thumbnailGetter = new ThumbnailGetter(collectionSpecificTallyMarks,
	                        l, resultCollector, connection, this, (listenerClientIds.containsKey(l) ? (String)listenerClientIds.get(l) : clientIPorDomainName));
	                    thumbnailGetter.start();
	                    debugOut("ThumbnailGetter started", 3);
	                }
	            } else {
	            	debugOut("Could not find correct CollectionConnection.", 2);
	            }
	        }

	        // Polls each second until the getters finish or the stop field is cleared.
	        while (!resultCollector.doneCollecting() && continueThumbRetrieval) {
	            Thread.sleep(1000);
	        }
		} catch (Exception e) {
		    // Stops return an empty array; any other exception is logged and execution continues
		    // to the final return.
		    if (e instanceof StopRetrievalException) {
		        return new InsightSmartClientResults[0];
		    } else {
		        debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e), 2);
		    }
		} finally {
		    // Finishes the shared paging list on every exit when proxy mode was on.
		    if (proxyServerMode) {
	        	proxyPagingList.finish();
		    }
		}

        // Returns null when retrieval was stopped, otherwise the collected thumbnail results.
        if (continueThumbRetrieval()) {
            return resultCollector.getResults();
        } else {
            return null;
        }
	}

}
