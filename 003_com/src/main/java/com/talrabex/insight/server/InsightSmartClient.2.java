/*
 * Collects one page of thumbnails from several collections at once and merges them into a single
 * result. Each getThumbnails overload makes four passes over the client listeners, matching each
 * listener to a CollectionConnection by collection key. First it reuses cached thumbnail
 * distributions or, if any is missing, starts one QueryGetter thread per collection and polls
 * until all have reported. It then turns the distributions into a start index per collection,
 * gathers and selects tally marks, and starts a ThumbnailGetter for each collection with selected
 * marks, polling until they finish. The continueThumbRetrieval flag is checked between steps so a
 * stop ends the call early, and in proxy mode the shared static proxyPagingList is finished after
 * every call.
 */
package com.talrabex.insight.server;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Each getThumbnails call resets and then rewrites the public fields below, so their values
 * describe only the most recent call on this instance.
 */
public class InsightSmartClient
    implements InsightServicerCommands
{

    /**
    *   Vector of CollectionConnections that result listeners are
    *   matched against.
    */
    protected Vector collectionConnections = new Vector(1);

    /**
    *   true == keep getting thumbnails.  false == stop.  Default is true.
    */
    public boolean continueThumbRetrieval = true;

    /**
    *   Thumbnail distributions collected for the current search.
    */
    public Vector thumbnailDistributions;

    /**
    *   The number of thumbnails skipped by the last search.
    *
    *   @see #getThumbnails
    */
    public int skippedThumbnails;

    /**
    *   How many tally marks there were total in the current
    *   result record set (after applying criteria).
    *
    *   @see #getThumbnails
    */
    public int tallyCount;

    /**
     * One paging list shared by every instance, because the field is static. In proxy mode, each
     * collection queried registers its connection and query here and gets back an index. The
     * finally block of each getThumbnails call calls finish() on it.
     */
    private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

    /**
     * start and count give the page wanted from the merged result set, and clientListeners holds
     * one ResultsProgressListener per collection group. Returns an empty array when a
     * StopRetrievalException ends the work, and null when retrieval was stopped by the final
     * check. Otherwise it returns whatever tgListener collected. Any other exception is logged and
     * the collected results are still returned, so a failure part way can yield a partial or empty
     * page.
     */
    public InsightSmartClientResults[] getThumbnails(int start, int count, String userName,
                    FieldMapping[] caption2Fields, FieldMapping[] caption3Fields,
                    List caption1criteria,
                    boolean usesReturnOnlyListBox,
                    int thumbSize, Vector clientListeners) {

        // tgListener receives the thumbnails from the ThumbnailGetter threads, and qrListener
        // receives the thumbnail distributions, whether taken from cache or fetched by QueryGetter
        // threads.
        ThumbnailResultCollector tgListener = new ThumbnailResultCollector();
        QueryResultCollector qrListener = new QueryResultCollector();

        // need to prepare:
        // vector of collectionspecific thumbnail slices (one compiled slice per collection)
        // vector of ints aligned with that vector indicating tally indices
        thumbnailDistributions = new Vector();
        // Pool of tally marks from every collection, built in the third pass and filtered down to
        // the page in the fourth.
        Vector temporaryTallyMarks = new Vector();
        // Both counters are reset before any collection is contacted, so they never carry values
        // over from an earlier search.
        skippedThumbnails = 0;
        tallyCount = 0;
        // In proxy mode each collection's QueryGetter gets the local address with its own
        // "(index)" appended, kept in proxyAddresses and passed to the later phases for that
        // collection.
        String callbackAddress = getLocalAddress();
        // Keyed by CollectionConnection. A collection with no entry, which is always the case
        // outside proxy mode, uses callbackAddress unchanged in every phase.
        Hashtable proxyAddresses = new Hashtable();
        // Read once, so the finally block finishes the paging list exactly when this call could
        // have added entries to it.
        boolean useProxyHost = isProxyServerMode();
        // Records every QueryGetter started, so a stop during the distribution wait can stop each
        // one of them.
        Vector threadsToKill = new Vector();

        try {

            // Stays false while every listener has a cached distribution. In that case no
            // QueryGetter runs and qrListener holds only cached entries.
            boolean needToDoThumbnailQuery = false; // in case ALL responses were cached

            // Checked before any work, so a search stopped beforehand returns an empty array
            // without contacting any collection.
            if (!continueThumbRetrieval()) {
                throw new StopRetrievalException();
            }

            InsightUtilities.toVector( caption2Fields );

            // first step is to find the thumbnail distributions of all these collections.
            Enumeration resultsListenerEnumeration = clientListeners.elements();
            // First pass, which tries to serve every collection's distribution from the group
            // info's cache.
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;

                // Linear scan in which the first connection whose key agrees with the listener's
                // group key wins. If none agrees, cc stays null and the listener is skipped with a
                // log line, as in every later pass.
                Enumeration thumbnailDistributionsEnumeration = collectionConnections.elements();
                while (thumbnailDistributionsEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)thumbnailDistributionsEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }
                if (cc != null) {
                    DynamicThumbnailDistribution dtd = currentListener.getGroupInfo().getThumbnailDistribution();

                    // The break ends the whole first pass at the first cache miss. Clearing
                    // qrListener drops the cached entries already added, so the second pass starts
                    // empty and no collection appears twice.
                    if (dtd== null) {
                        // if even one collection needs a new query, then throw out all the cached responses
                        // and query EVERYONE.
                        needToDoThumbnailQuery = true;
                        qrListener.clearResults();
                        break;
                    }

                    // Copies the cached total onto the connection, so the connection's record
                    // count matches the distribution in use.
                    cc.totalRecords = dtd.totalCount;
                    // Queues the cached distribution, so qrListener.getResults() returns it just
                    // as it would a freshly queried one.
                    qrListener.addResult(dtd);

                    debugOut("Found distribution for collection " + cc.tci.collectionName + ":");
                    // Logs each tally bucket of the cached distribution, one debug line per
                    // bucket.
                    for (int i=0; i < dtd.tally.length; i++) {
                        debugOut(" " + dtd.tally[i]);
                    }

                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }

            // Second pass. It runs only after a cache miss and queries every matched collection
            // again, including ones that had a cache entry.
            if (needToDoThumbnailQuery) {
                // Converted once and shared by every collection's query and by the keyword-search
                // check.
                Object[] caption1criteriaArray = caption1criteria.toArray();
                resultsListenerEnumeration = clientListeners.elements();
                while (resultsListenerEnumeration.hasMoreElements()) {
                    if (!continueThumbRetrieval()) {
                        throw new StopRetrievalException();
                    }

                    ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                    CollectionConnection cc = null;
                    Enumeration ccEnumeration = collectionConnections.elements();
                    while (ccEnumeration.hasMoreElements()) {
                        CollectionConnection currentElement = (CollectionConnection)ccEnumeration.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                            cc = currentElement;
                            break;
                        }
                    }
                    if (cc != null) {
                        // stop when the collection cannot search keywords in data fields
                        if (ThumbnailQuery.isKeywordsFieldSearch(caption1criteriaArray) &&
                                    !cc.tci.supportsKeywordsFieldSearching )
                        {
                            // The whole search is abandoned with stopRetrieval(): a single
                            // collection that cannot search keywords in data fields makes the call
                            // return an empty array.
                            debugOut("Error in getThumbnails(): " + cc.tci.getCollectionName() +
                                            " does not support KEYWORDS in data field search", 2);
                            stopRetrieval();
                            throw new StopRetrievalException();
                        }

                        // Tells the listener its server is being contacted before the query thread
                        // starts.
                        currentListener.serverContacted(true);

                        // The return-only-list-box flag is passed inverted. The query is keyed by
                        // institution, collection and VC ID and carries both sets of caption
                        // fields.
                        ThumbnailQuery thumbQuery = new ThumbnailQuery(new CollectionKeyWrapper(cc.tci.getInstitutionID(),cc.tci.getCollectionID(),cc.tci.getVCID()),
                                                     cc.tci.getCollectionName(), currentListener.getGroupInfo().getGroupID(),
                                                     caption2Fields, caption3Fields, caption1criteriaArray, !usesReturnOnlyListBox,
                                                       thumbSize,
                                                     cc.tci.getProfileID(),
                                                     cc.tci.getUserCollection(), cc.tci.isPersonalCollection());

                        // Stored on the group info first, because the QueryGetter below reads its
                        // query back from there rather than taking thumbQuery directly.
                        currentListener.getGroupInfo().setThumbnailQuery(thumbQuery);

                        // servers in this version range get a dynamic distribution thumbnail query
                        if (InsightVersion.isBetweenVersions(cc.tci.getServerVersion(), new InsightVersion(3, 10, 9), new InsightVersion(3, 50, 0))) {
                            // Swapping the stored query here means the QueryGetter sends the
                            // dynamic-distribution form to these servers and the plain form to all
                            // others.
                            currentListener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbQuery));
                        }

                        // >>> Proxy-mode: add index to callback address
                        if (useProxyHost) {
                            // The paging list is given thumbQuery itself. The index it returns
                            // identifies this collection's entry in the shared list.
                            int index = proxyPagingList.add(cc, thumbQuery);
                            // For example, if add returns 2, this collection's calls use the local
                            // address followed by "(2)".
                            proxyAddresses.put(cc, callbackAddress + "(" + index + ")");
                        }
                        // The address chosen here is the one the later tally-mark and thumbnail
                        // phases also choose for this connection, so all three phases agree.
                        QueryGetter qg = new QueryGetter(currentListener.getGroupInfo().getThumbnailQuery(),
                                                        cc.tci, cc, proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress, currentListener, qrListener, userName);
                        // Recorded before start(), so every running getter is reachable by the
                        // stop loop below.
                        threadsToKill.add(qg);

                        qg.start();
                    }
                    else {
                        debugOut("Could not find correct CollectionConnection.", 2);
                    }
                }

                // Polls once a second, checking for a stop after each sleep. While retrieval
                // continues, the method waits here until qrListener reports it is done.
                while (!qrListener.doneCollecting()) {
                    Thread.sleep(1000);
                    if (!continueThumbRetrieval()) {
                        debugOut("Stopping QueryGetter threads.");
                        for (int i=0; i<threadsToKill.size(); i++) {
                            ((QueryGetter)threadsToKill.get(i)).stop();
                            // removeClient is called once for each stopped getter, pairing one
                            // removal with each thread started.
                            qrListener.removeClient();
                        }
                        throw new StopRetrievalException();
                    }
                }
            }

            // Replaces the empty Vector made at the start with either the cached or the freshly
            // queried distributions.
            thumbnailDistributions = qrListener.getResults();

            // A distribution without a tally gets an empty bucket array, so the index calculation
            // sees zero buckets rather than null.
            for (int t = 0; t < thumbnailDistributions.size(); t++) {
                if (thumbnailDistributions.get(t) instanceof DynamicThumbnailDistribution) {
                    DynamicThumbnailDistribution dtd = (DynamicThumbnailDistribution) thumbnailDistributions.get(t);
                    if (dtd.tally == null)
                        dtd.tally = new DynamicDistributionBucketInfo[0];
                }
            }

            // now that we've gotten all the slices and have created a starting point for each...
            int[] dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, start);

            // Maps each distribution object to the start index computed for it.
            Hashtable tallyIndexes = new Hashtable(thumbnailDistributions.size());

            // The indexes must line up one to one with the distributions; three distributions need
            // three ints. Otherwise the thrown Exception is caught below, logged, and the call
            // returns the still-empty tgListener results.
            if (dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size()) {
                throw new Exception("Error: tally mark indexes not correctly calculated!" +
                                    " dynamicTallyIndexes: " + dynamicTallyIndexes);
            }

            // Pairs by position: distribution t gets dynamicTallyIndexes[t].
            for (int t = 0; t < thumbnailDistributions.size(); t++) {
                tallyIndexes.put(thumbnailDistributions.get(t), new Integer(dynamicTallyIndexes[t]));
            }

            debugOut("Got tallyIndexes.");

            // now we can start asking each collection for a piece of the puzzle...
            resultsListenerEnumeration = clientListeners.elements();
            // Third pass, which asks each collection for tally marks starting at its own index.
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;

                Enumeration ccEnumeration = collectionConnections.elements();
                while (ccEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)ccEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }

                if (cc != null) {
                    currentListener.serverContacted(true);
                    // Tells the listener that its page is now being located.
                    currentListener.findingPage();

                    Vector collectionTallyMarks = null;
                    // find what tallyIndex that thumbnail distribution matches up with
                    Integer tallyIndex = null;
                    if (currentListener.getGroupInfo().getThumbnailDistribution() != null) {
                        // Hashtable lookup by the group info's distribution, so it succeeds only
                        // when that object is equal to one of the collected distributions.
                        // Otherwise the collection contributes no marks.
                        tallyIndex = (Integer)tallyIndexes.get(currentListener.getGroupInfo().getThumbnailDistribution());
                    }
                    if (tallyIndex != null) {
                        debugOut(cc.tci.getCollectionName() + " -> " + tallyIndex.intValue());

                        // Requests up to count marks from this collection beginning at its tally
                        // index, using the same callback address as its query.
                        collectionTallyMarks = getCollectionSpecificTallyMarks(tallyIndex.intValue(), // tally index
                                                                               count, // how many fetch
                                                                               currentListener.getGroupInfo(), // grp info
                                                                               cc.tci, // collect info
                                                                               cc, // collect connection
                                                                               proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress); // local-address(or proxy host address)
                    } else {
                        debugOut("Could not find tally index for " + cc.tci.getCollectionName());
                    }

                    if (collectionTallyMarks != null) {
                        debugOut("tm.size(): " + collectionTallyMarks.size());
                        // Adds this collection's marks to the shared pool in the order returned.
                        for (int i=0; i<collectionTallyMarks.size(); i++) {
                            ThumbnailTallyMark ttm = (ThumbnailTallyMark)collectionTallyMarks.get(i);
                            temporaryTallyMarks.add(ttm);
                        }
                    }
                    else {
                        debugOut("No TTMs returned from collection ["+cc.tci.getInstitutionID()+", "+cc.tci.getCollectionID()+"].");
                    }
                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }

            // now that we've collected 'em all...
            // get the best ones to show:
            Vector selectedTallyMarks = getRelevantTallyMarks(start, count, temporaryTallyMarks);

            // The selected marks are mixed across collections, so the fourth pass splits them back
            // out by collection key.
            debugOut("Size of selectedTallyMarks: " +
                                + selectedTallyMarks.size(), 3);

            // now we have the actual tally marks that the user wants to see, so go get 'em.
            resultsListenerEnumeration = clientListeners.elements();

            // Fourth pass, which starts a ThumbnailGetter for each collection that owns selected
            // marks.
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;
                Enumeration thumbnailDistributionsEnumeration = collectionConnections.elements();
                while (thumbnailDistributionsEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)thumbnailDistributionsEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }
                if (cc != null) {
                    Vector collectionSpecificTallyMarks = new Vector();
                    // Keeps only the marks whose key agrees with this connection's collection key.
                    for (int i=0; i<selectedTallyMarks.size(); i++) {
                        ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
                        if ( CollectionKeyDistributor.keysAgree( ttm, cc.tci ) ) {
                            collectionSpecificTallyMarks.add(ttm);
                        }
                    }
                    debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());
                    // A collection with no selected marks gets no getter, so it adds nothing to
                    // tgListener.
                    if (collectionSpecificTallyMarks.size() > 0) {
                        // there are thumbnails to be fetched from this collection...
                        debugOut("About to create ThumbnailGetter, asking for " + collectionSpecificTallyMarks.size() + " thumbs", 3);
                        // The getter receives this client, the shared tgListener and the
                        // collection's callback address. It is not added to threadsToKill.
                        ThumbnailGetter tg = new ThumbnailGetter(collectionSpecificTallyMarks, currentListener, tgListener, cc, this, proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress);
                        tg.start();
                        debugOut("ThumbnailGetter started", 3);
                    }
                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }

            // wait until all ThumbnailGetters have reported back
            while (!tgListener.doneCollecting() && continueThumbRetrieval) {
                // This loop reads the field directly rather than calling continueThumbRetrieval().
                // Once the field turns false it stops waiting, and the final check decides what is
                // returned.
                Thread.sleep(1000);
            }

        }
        catch(Exception exc) {
            // A stop returns an empty array. The finally block still runs before the value is
            // handed back.
            if (exc instanceof StopRetrievalException)
            {
                return new InsightSmartClientResults[0];
            }

            // Any other failure is only logged at level 2. Control then falls to the final check,
            // so what tgListener holds so far may be returned.
            debugOut("Exception in getThumbnails():\n"
                                + InsightUtilities.getStackTrace(exc), 2);
        } // end of try
        finally {

            // make sure the proxies are reset and ready for the next
            // thumbnail query, even if an exception was thrown
            if ( useProxyHost ) {
                // Runs on every exit path in proxy mode, including returns from the catch block,
                // so each call leaves the shared paging list finished.
                proxyPagingList.finish();
            }

        }

        // Separates a stop that ended the final wait, which returns null, from a stop caught as an
        // exception, which returns an empty array.
        if (continueThumbRetrieval())
        {
            return tgListener.getResults();
        }
        else
        {
            return null;
        }
    }

    /**
     * Same four passes as the overload above, without caption3 fields or the return-only flag.
     * Each ThumbnailQuery gets an empty caption3 array, false for that flag, and an extra trailing
     * true. Return values follow the same rules: an empty array for StopRetrievalException, null
     * for a stop found at the end, otherwise tgListener's results.
     */
    public InsightSmartClientResults[] getThumbnails(int start, int count, String userName,
            FieldMapping[] caption2Fields, List caption1criteria,
            int thumbSize, Vector clientListeners) {

        // The two collectors and the reset fields play the same roles as in the overload above.
        ThumbnailResultCollector tgListener = new ThumbnailResultCollector();
                     QueryResultCollector qrListener    = new QueryResultCollector();

        // need to prepare:
        // vector of collectionspecific thumbnail slices (one compiled slice per collection)
        // vector of ints aligned with that vector indicating tally indices
        thumbnailDistributions            = new Vector();
        // Pooled marks from every collection, filtered to the page before any thumbnail is
        // fetched.
        Vector temporaryTallyMarks        = new Vector();
        skippedThumbnails                 = 0;
        tallyCount                        = 0;
        // Base callback address, used as-is outside proxy mode.
        String callbackAddress            = getLocalAddress();
        Hashtable proxyAddresses          = new Hashtable();
        // Read once for the whole call, so the finally block matches what was registered.
        boolean useProxyHost             = isProxyServerMode();
        Vector threadsToKill = new Vector();

        try {

            // Stays false only when every listener has a cached distribution.
            boolean needToDoThumbnailQuery = false; // in case ALL responses were cached

            if (!continueThumbRetrieval()) {
                throw new StopRetrievalException();
            }

            InsightUtilities.toVector( caption2Fields );

            // first step is to find the thumbnail distributions of all these collections.
            Enumeration resultsListenerEnumeration = clientListeners.elements();
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;

                // The first connection whose key agrees with the listener's group key is used. An
                // unmatched listener is only logged.
                Enumeration thumbnailDistributionsEnumeration = collectionConnections.elements();
                while (thumbnailDistributionsEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)thumbnailDistributionsEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }
                if (cc != null) {
                    DynamicThumbnailDistribution dtd = currentListener.getGroupInfo().getThumbnailDistribution();

                    // The first cache miss ends this pass and discards the cached results gathered
                    // so far.
                    if (dtd== null) {
                        // if even one collection needs a new query, then throw out all the cached responses
                        // and query EVERYONE.
                        needToDoThumbnailQuery = true;
                        qrListener.clearResults();
                        break;
                    }

                    // Keeps the connection's record total in step with the cached distribution.
                    cc.totalRecords = dtd.totalCount;
                    qrListener.addResult(dtd);

                    debugOut("Found distribution for collection " + cc.tci.collectionName + ":");
                    for (int i=0; i < dtd.tally.length; i++) {
                        debugOut(" " + dtd.tally[i]);
                    }

                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }

            // Re-queries every matched collection whenever even one cache entry is missing.
            if (needToDoThumbnailQuery) {
                Object[] caption1criteriaArray = caption1criteria.toArray();
                resultsListenerEnumeration = clientListeners.elements();
                while (resultsListenerEnumeration.hasMoreElements()) {
                    if (!continueThumbRetrieval()) {
                        throw new StopRetrievalException();
                    }

                    ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                    CollectionConnection cc = null;
                    Enumeration ccEnumeration = collectionConnections.elements();
                    while (ccEnumeration.hasMoreElements()) {
                        CollectionConnection currentElement = (CollectionConnection)ccEnumeration.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                            cc = currentElement;
                            break;
                        }
                    }
                    // Only matched collections are queried. An unmatched listener starts no
                    // thread.
                    if (cc != null) {
                        // stop when the collection cannot search keywords in data fields
                        if (ThumbnailQuery.isKeywordsFieldSearch(caption1criteriaArray) &&
                                    !cc.tci.supportsKeywordsFieldSearching )
                        {
                            // One collection that cannot search keywords in data fields stops the
                            // whole search, and the call returns an empty array.
                            debugOut("Error in getThumbnails(): " + cc.tci.getCollectionName() +
                                            " does not support KEYWORDS in data field search", 2);
                            stopRetrieval();
                            throw new StopRetrievalException();
                        }

                        currentListener.serverContacted(true);

                        // Unlike the other overload, caption3 is always empty, the flag before
                        // thumbSize is always false, and a trailing true is passed.
                        ThumbnailQuery thumbQuery = new ThumbnailQuery(new CollectionKeyWrapper(cc.tci.getInstitutionID(),cc.tci.getCollectionID(),cc.tci.getVCID()),
                                                     cc.tci.getCollectionName(), currentListener.getGroupInfo().getGroupID(),
                                                     caption2Fields, new FieldMapping[0], caption1criteriaArray, false,
                                                       thumbSize,
                                                     cc.tci.getProfileID(),
                                                     cc.tci.getUserCollection(), cc.tci.isPersonalCollection(),
                                                     true );

                        // Stored on the group info because the QueryGetter reads the query from
                        // there.
                        currentListener.getGroupInfo().setThumbnailQuery(thumbQuery);

                        // servers in this version range get a dynamic distribution thumbnail query
                        if (InsightVersion.isBetweenVersions(cc.tci.getServerVersion(), new InsightVersion(3, 10, 9), new InsightVersion(3, 50, 0))) {
                            // Servers in the range listed above receive the dynamic-distribution
                            // form of the query.
                            currentListener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbQuery));
                        }

                        // >>> Proxy-mode: add index to callback address
                        if (useProxyHost) {
                            // In proxy mode the index is appended to the local address. Each
                            // collection's suffixed address is used by its later calls, as in
                            // the other overload.
                            int index = proxyPagingList.add(cc, thumbQuery);
                            // The suffixed address is stored per connection so the later phases
                            // reuse it.
                            proxyAddresses.put(cc, callbackAddress + "(" + index + ")");
                        }
                        // Uses the suffixed address when one exists, otherwise the base address.
                        QueryGetter qg = new QueryGetter(currentListener.getGroupInfo().getThumbnailQuery(),
                                                        cc.tci, cc, proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress, currentListener, qrListener, userName);
                        // Kept so a stop during the wait below can reach this thread.
                        threadsToKill.add(qg);

                        qg.start();
                    }
                    else {
                        debugOut("Could not find correct CollectionConnection.", 2);
                    }
                }

                // One-second polling with a stop check after each sleep.
                while (!qrListener.doneCollecting()) {
                    Thread.sleep(1000);
                    if (!continueThumbRetrieval()) {
                        debugOut("Stopping QueryGetter threads.");
                        for (int i=0; i<threadsToKill.size(); i++) {
                            ((QueryGetter)threadsToKill.get(i)).stop();
                            // Paired with each stopped getter, one removal per started thread.
                            qrListener.removeClient();
                        }
                        throw new StopRetrievalException();
                    }
                }
            }

            // Holds either the cached distributions or the freshly queried ones, never a mix.
            thumbnailDistributions = qrListener.getResults();

            // Null tallies become empty arrays before the indexes are computed.
            for (int t = 0; t < thumbnailDistributions.size(); t++) {
                if (thumbnailDistributions.get(t) instanceof DynamicThumbnailDistribution) {
                    DynamicThumbnailDistribution dtd = (DynamicThumbnailDistribution) thumbnailDistributions.get(t);
                    if (dtd.tally == null)
                        dtd.tally = new DynamicDistributionBucketInfo[0];
                }
            }

            // now that we've gotten all the slices and have created a starting point for each...
            int[] dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, start);

            // Sized to the number of distributions, one entry each.
            Hashtable tallyIndexes = new Hashtable(thumbnailDistributions.size());

            // Any null or misaligned index array aborts through the catch below, which returns the
            // empty collector results.
            if (dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size()) {
                throw new Exception("Error: tally mark indexes not correctly calculated!" +
                                    " dynamicTallyIndexes: " + dynamicTallyIndexes);
            }

            // Position t of the index array belongs to distribution t.
            for (int t = 0; t < thumbnailDistributions.size(); t++) {
                tallyIndexes.put(thumbnailDistributions.get(t), new Integer(dynamicTallyIndexes[t]));
            }

            debugOut("Got tallyIndexes.");

            // now we can start asking each collection for a piece of the puzzle...
            resultsListenerEnumeration = clientListeners.elements();
            // Tally marks are gathered per collection from that collection's own start index.
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;

                Enumeration ccEnumeration = collectionConnections.elements();
                while (ccEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)ccEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }

                if (cc != null) {
                    // Marks the server as contacted and the page as being found before the tally
                    // request.
                    currentListener.serverContacted(true);
                    currentListener.findingPage();

                    Vector collectionTallyMarks = null;
                    // find what tallyIndex that thumbnail distribution matches up with
                    Integer tallyIndex = null;
                    if (currentListener.getGroupInfo().getThumbnailDistribution() != null) {
                        // Found only if the group info's distribution equals one of the collected
                        // ones.
                        tallyIndex = (Integer)tallyIndexes.get(currentListener.getGroupInfo().getThumbnailDistribution());
                    }
                    if (tallyIndex != null) {
                        debugOut(cc.tci.getCollectionName() + " -> " + tallyIndex.intValue());
                        // Asks for up to count marks starting at this collection's index.
                        collectionTallyMarks = getCollectionSpecificTallyMarks(tallyIndex.intValue(), // tally index
                                                                               count, // how many fetch
                                                                               currentListener.getGroupInfo(), // grp info
                                                                               cc.tci, // collect info
                                                                               cc, // collect connection
                                                                               proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress); // local-address(or proxy host address)

                    } else {
                        debugOut("Could not find tally index for " + cc.tci.getCollectionName());
                    }

                    if (collectionTallyMarks != null) {
                        debugOut("tm.size(): " + collectionTallyMarks.size());
                        // Adds each returned mark to the pool in the order received.
                        for (int i=0; i<collectionTallyMarks.size(); i++) {
                            ThumbnailTallyMark ttm = (ThumbnailTallyMark)collectionTallyMarks.get(i);
                            temporaryTallyMarks.add(ttm);
                        }
                    }
                    else {
                        // Logs the institution and collection IDs of a collection that returned no
                        // marks.
                        debugOut("No TTMs returned from collection ["+cc.tci.getInstitutionID()+", "+cc.tci.getCollectionID()+"].");
                    }
                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }


            // now that we've collected 'em all...
            // get the best ones to show:
            Vector selectedTallyMarks = getRelevantTallyMarks(start, count, temporaryTallyMarks);

            // Logged at level 3 after selection and before any getter starts.
            debugOut("Size of selectedTallyMarks: " +
                                selectedTallyMarks.size(), 3);

            // now we have the actual tally marks that the user wants to see, so go get 'em.
            resultsListenerEnumeration = clientListeners.elements();

            // Fetches thumbnails only from collections that own selected marks.
            while (resultsListenerEnumeration.hasMoreElements()) {
                if (!continueThumbRetrieval()) {
                    throw new StopRetrievalException();
                }

                ResultsProgressListener currentListener = (ResultsProgressListener)resultsListenerEnumeration.nextElement();
                CollectionConnection cc = null;
                Enumeration thumbnailDistributionsEnumeration = collectionConnections.elements();
                while (thumbnailDistributionsEnumeration.hasMoreElements()) {
                    CollectionConnection currentElement = (CollectionConnection)thumbnailDistributionsEnumeration.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currentElement.tci, currentListener.getGroupInfo().getTci())) {
                        cc = currentElement;
                        break;
                    }
                }
                if (cc != null) {
                    Vector collectionSpecificTallyMarks = new Vector();
                    // Keeps only the marks whose key agrees with this collection.
                    for (int i=0; i<selectedTallyMarks.size(); i++) {
                        ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
                        if ( CollectionKeyDistributor.keysAgree( ttm, cc.tci ) ) {
                            collectionSpecificTallyMarks.add(ttm);
                        }
                    }
                    debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());
                    if (collectionSpecificTallyMarks.size() > 0) {
                        // there are thumbnails to be fetched from this collection...
                        debugOut("About to create ThumbnailGetter, asking for " + collectionSpecificTallyMarks.size() + " thumbs", 3);
                        // Each getter reports into the shared tgListener, with the same address
                        // the query phase used.
                        ThumbnailGetter tg = new ThumbnailGetter(collectionSpecificTallyMarks, currentListener, tgListener, cc, this, proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : callbackAddress);
                        tg.start();
                        debugOut("ThumbnailGetter started", 3);
                    }
                }
                else {
                    debugOut("Could not find correct CollectionConnection.", 2);
                }
            }

            // wait until all ThumbnailGetters have reported back
            while (!tgListener.doneCollecting() && continueThumbRetrieval) {
                // Waits once per second until all getters report or the field turns false.
                Thread.sleep(1000);
            }

        }
        catch(Exception exc) {
            // A stop caught here returns an empty array, while the finally block still finishes
            // the paging list.
            if (exc instanceof StopRetrievalException)
            {
                return new InsightSmartClientResults[0];
            }

            // Other failures are logged with a stack trace and fall through to the final return.
            debugOut("Exception in getThumbnails():\n"
                                + InsightUtilities.getStackTrace(exc), 2);
        } // end of try
        finally {

            // make sure the proxies are reset and ready for the next
            // thumbnail query, even if an exception was thrown
            if ( useProxyHost ) {
                // Leaves the shared static paging list finished for the next call from any
                // instance.
                proxyPagingList.finish();
            }

        }

        // A stop noticed only at this point yields null rather than an empty array.
        if (continueThumbRetrieval())
        {
            return tgListener.getResults();
        }
        else
        {
            return null;
        }
    }
}
