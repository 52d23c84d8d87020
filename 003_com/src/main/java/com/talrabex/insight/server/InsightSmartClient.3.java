package com.talrabex.insight.server;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * tallyCount, skippedThumbnails and thumbnailDistributions are overwritten by each retrieval.
 * Methods that read them see only the most recent call.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	//Class Constants
	/** time in millisends to wait for data on socket */
	protected static long WAIT_LIMIT = (1000 * 30);

	/** Paging list used in proxy mode to page through results from a server. */
	private final static ProxyPagingList proxyPagingList = new ProxyPagingList(0);



	///////////////////////////////////////////////////////////////////////////////////////////////
	// Object Vars
		/** List of CollectionConnection objects, which are connections to collections. */
		protected Vector collectionConnections = new Vector(1);

		/** Flag set to false if we should stop the retrieval of thumbnail data. */
		public boolean continueThumbRetrieval = true;

		/** Number of skipped thumbnails in the search. */
		public int skippedThumbnails;

		/** Running tally count used while locating the start record. */
		public int tallyCount;

		/** Vector of ThumbnailDistribution objects received from each server we contaced. */
		public Vector thumbnailDistributions;


    ///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Primary interface between application and retrieval agent(s).  Returns the sorted thumbnail
	 * tally marks for the current sort from potentially many servers.
	 * @param start the start point in the sum of all collection results.
	 * @param count the count of results to return
	 * @param captionFields a FieldMapping[] specifying the fields to retrieve using the
	 *  standard Insight framework.
	 * @param sortFields The array of field to sort on (where the search is run)
	 * @return A vector of ThumbnailTallyMark objects.
	 */
    public List getImageListByCurrentSort(int start,
    									  int count,
    									  String username,
    									  FieldMapping[] captionFields,
    									  FieldMapping[] sortFields,
    									  List criteriaVector,
    									  boolean isFieldCriteria,
    									  Vector resultsProgressListeners)
    {
        QueryResultCollector qrc = new QueryResultCollector();										// The object to collect our query results.
        thumbnailDistributions = new Vector();														// Vector of ThumbnailDistribution objects recieved from servers.
        Vector tallyMarks = new Vector();															// Vector of our returnable public ThumbTallyMark objects.
        String localAddress = getLocalAddress();													// The address of this machine, sent along with requests.
        boolean needToDoThumbnailQuery = false;														// Flag to know if we just performed the thumbnail query or if we were just waiting for results.
        boolean proxyMode = isProxyServerMode();													// Are we running as a proxy server?

        Vector threadsToKill = new Vector();
        Hashtable proxyAddresses = new Hashtable();											// Address sent for each collection's paging entry in proxy mode.

        try
        {
        	//////////////////////////////////////////////////////////////////////////////////////////
        	// Step 0: Make sure this query wasn't stopped.
            if (continueThumbRetrieval() == false)
            	throw new StopRetrievalException();

            // Convert caption fields to a Vector
            InsightUtilities.toVector(captionFields);

            //////////////////////////////////////////////////////////////////////////////////////////
            // Step 1: Collect the thumbnail distribution already known for each collection.
            ResultsProgressListener rpl;
            Enumeration e = resultsProgressListeners.elements();
            while (e.hasMoreElements())
            {
            	if (continueThumbRetrieval() == false)
            		throw new StopRetrievalException();

            	rpl = (ResultsProgressListener)e.nextElement();

            	// The first connection whose key agrees with the group's collection is used. A
            	// group with no such connection is logged and skipped. The same lookup repeats in
            	// steps 2 and 6.
            	CollectionConnection cc = null;
                Enumeration e2 = collectionConnections.elements();
                while (e2.hasMoreElements())
                {
                    CollectionConnection collectionConnection =
                        (CollectionConnection)e2.nextElement();

                    if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, rpl.getGroupInfo().getTci()))
                    {
                        cc = collectionConnection;
                        break;
                    }
                }

            	if (cc != null)
            	{
            	    DynamicThumbnailDistribution dtd = rpl.getGroupInfo().getThumbnailDistribution();
					// One group without a known distribution sends every group through the full
					// query in step 2. The results collected so far are cleared so that no
					// collection is counted twice.
					if (dtd == null)
					{
						needToDoThumbnailQuery = true;
						qrc.clearResults();          //discard the distributions collected so far, the query will collect them again.
						break;
					}

					cc.totalRecords = dtd.totalCount;
					qrc.addResult(dtd);

					debugOut("Found distribution for collection " + cc.tci.collectionName + ":");
					for (int i = 0; i < dtd.tally.length; i++)
						debugOut(" " + dtd.tally[i]);
            	}
            	else
            		debugOut("Could not find correct CollectionConnection.", 2);
            }


            //////////////////////////////////////////////////////////////////////////////////////////
            // Step 2: If we couldn't get the thumbnail distribution,
            //  then we have to do the query to retrieve the thumbnails,
            //  using a helper, QueryGetter, to collect all of the thumbnails from all of the collections.
            if (needToDoThumbnailQuery == true)
            {
                Object[] criteria = criteriaVector.toArray();   //convert our criteria list to an array

                Enumeration e1 = resultsProgressListeners.elements();
	            while (e1.hasMoreElements())
	            {
	                if (continueThumbRetrieval() == false)
	                    throw new StopRetrievalException();

	            	rpl = (ResultsProgressListener)e1.nextElement();

	                CollectionConnection cc = null;
	                Enumeration e2 = collectionConnections.elements();
	                while (e2.hasMoreElements())
	                {
	                    CollectionConnection collectionConnection =
	                        (CollectionConnection)e2.nextElement();

	                    if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, rpl.getGroupInfo().getTci()))
	                    {
	                        cc = collectionConnection;
	                        break;
	                    }
	                }

					if (cc != null)
                	{
	                	//test KEYWORDS error early
                        if (ThumbnailQuery.isKeywordsFieldSearch(criteria) == true &&
                            cc.tci.supportsKeywordsFieldSearching == false)
	                    {
							debugOut("Error in getThumbnails(): " + cc.tci.getCollectionName() + " does not support KEYWORDS in data field search", 2);
							stopRetrieval();
	                        throw new StopRetrievalException();
						}

	                	rpl.serverContacted(true);

                    	ThumbnailQuery query =
                    		new ThumbnailQuery(new CollectionKeyWrapper(cc.tci.getInstitutionID(), cc.tci.getCollectionID(), cc.tci.getVCID()),
                           						cc.tci.getCollectionName(),
                           						rpl.getGroupInfo().getGroupID(),
	                                   			captionFields,        //as supplied from client
										   		sortFields,        //as supplied from client
										   		criteria,
										   		(isFieldCriteria == false),
										   		0,
                           						cc.tci.getProfileID(),
	                                   			cc.tci.getUserCollection(),
                                                cc.tci.isPersonalCollection());

                    	rpl.getGroupInfo().setThumbnailQuery(query);

                    	//servers between versions 3.10.9 and 3.50.0 use the DYNAMIC DISTRIBUTION thumbnail query
						if (InsightVersion.isBetweenVersions(cc.tci.getServerVersion(), new InsightVersion(3, 10, 9), new InsightVersion(3, 50, 0)))
						{
                    		rpl.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(query));
						}

	                    String queryAddress = localAddress;
	                    if (proxyMode == true)
	                    {
	                    	// The proxy paging entry's index is appended to the address, for
	                    	// example "host(3)". The same address is kept per connection so that
	                    	// step 6 asks for tally marks against the same paging entry.
	                    	int index = proxyPagingList.add(cc, query);
	                        queryAddress = localAddress + ("(" + index + ")");
	                        proxyAddresses.put(cc, queryAddress);
	                    }

	                    QueryGetter qg = new QueryGetter(rpl.getGroupInfo().getThumbnailQuery(),
														 cc.tci,
														 cc,
														 queryAddress,
														 rpl,
														 qrc,
														 username);

	                    // threadsToKill contains the threads, so they can be stopped if retrieval is stopped.
	                    threadsToKill.add(qg);
	                    qg.start();
                	}
                	else
                		debugOut("Could not find correct CollectionConnection.", 2);
	            }

                //////////////////////////////////////////////////////////////////////////////////////////
            	// Step 3: Wait until QueryResultCollector sense that we've got all of the thumbnail data.
                while (qrc.doneCollecting() == false)
                {
                    // The collector is polled once a second with no overall time limit. Only a
                    // stop request ends the wait early.
                    Thread.sleep(1000);

                    if (continueThumbRetrieval() == false)
                    {
    					debugOut("Stopping QueryGetter threads.");
    					// Each started getter is stopped and removed from the collector's client
    					// count before the stop is reported to the caller.
    					for (int i = 0; i < threadsToKill.size(); i++)
    					{
    					    ((QueryGetter)threadsToKill.get(i)).stop();
    						qrc.removeClient();
    					}

                        throw new StopRetrievalException();
                    }
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////
            // Step 4: Zip our retrievals together so we get our total Vector of ThumbnailDistributions.
            thumbnailDistributions = qrc.getResults();

			// Null tallies become empty arrays so the index walk can read tally.length without
			// null checks. An empty tally counts as already exhausted.
			for (int t = 0; t < thumbnailDistributions.size(); t++)
				if (thumbnailDistributions.get(t) instanceof DynamicThumbnailDistribution)
				{
					DynamicThumbnailDistribution dtd = (DynamicThumbnailDistribution)thumbnailDistributions.get(t);
					if (dtd.tally == null)
						dtd.tally = new DynamicDistributionBucketInfo[0];
				}

            //////////////////////////////////////////////////////////////////////////////////////////
            // Step 5: Get tallyIndexes, in order to retrieve the TallyMarks
            int[] dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, start);

			// Store the tallyIndex of each collection in a hashtable, allowing us
			//  to maintain there correct indexes while looking them up in an Enumeration
			//  of "ResultsProgressListener"s further down in the processing.
			Hashtable tallyIndexes = new Hashtable(thumbnailDistributions.size());

			// The indexes are only usable when there is one per distribution. A null or short
			// result throws below, is logged by the outer catch, and the method returns the
			// still-empty tallyMarks.
			if (dynamicTallyIndexes != null &&
				dynamicTallyIndexes.length == thumbnailDistributions.size())
			{
				for (int t = 0; t < thumbnailDistributions.size(); t++)
					tallyIndexes.put(thumbnailDistributions.get(t), new Integer(dynamicTallyIndexes[t]));

				debugOut("Got tallyIndexes.");

            //////////////////////////////////////////////////////////////////////////////////////////
            // Step 6: Now that we have them, retrieve the TallyMarks
	            Enumeration e1 = resultsProgressListeners.elements();
	            while (e1.hasMoreElements())
	            {
           			if (continueThumbRetrieval() == false)
	            		throw new StopRetrievalException();

	                rpl = (ResultsProgressListener)e1.nextElement();

			        CollectionConnection cc = null;
	                Enumeration e2 = collectionConnections.elements();
	                while (e2.hasMoreElements())
	                {
	                    CollectionConnection collectionConnection =
	                        (CollectionConnection)e2.nextElement();

	                    if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, rpl.getGroupInfo().getTci()))
	                    {
	                        cc = collectionConnection;
	                        break;
	                    }
	                }

					if (cc != null)
	                {
						//get page - TallyMarks
	                    rpl.serverContacted(true);
	        	        rpl.findingPage();
			            Vector tm = null;

                        // Only look up a tally index when the group has a distribution.
                        Integer tallyIndex = null;
                        // The hashtable is keyed by the distribution objects collected in step 4,
                        // so a group's tally index is found only if its own distribution equals
                        // one of them. A group with no match contributes no tally marks.
                        if (rpl.getGroupInfo().getThumbnailDistribution() != null)
                            tallyIndex = (Integer)tallyIndexes.get(rpl.getGroupInfo().getThumbnailDistribution());

            			if (tallyIndex != null)
            			{
            				debugOut(cc.tci.getCollectionName() + " -> " + tallyIndex.intValue());
                        	// proxyAddresses is only filled when the query ran in proxy mode.
                        	// Groups that skipped the query, and all groups outside proxy mode,
                        	// use the plain local address.
                        	String tallyAddress = proxyAddresses.containsKey(cc) ? (String)proxyAddresses.get(cc) : localAddress;
                        	tm = getCollectionSpecificTallyMarks(tallyIndex, count, rpl.getGroupInfo(), cc.tci, cc, tallyAddress);
            			}
            			else
            				debugOut("Could not find tally index for " + cc.tci.getCollectionName());

		                //tm points to a Vector of TallyMarks, if present
			            if (tm != null)
			            {
			                debugOut("tm.size(): " + tm.size());
			                for (int i = 0; i < tm.size(); i++)
			                {
			                    ThumbnailTallyMark ttm = (ThumbnailTallyMark)tm.get(i);

			                    tallyMarks.add(ttm);
			                }
			            }
			            else
			                debugOut("No TTMs returned from collection [" + cc.tci.getInstitutionID() + ", " + cc.tci.getCollectionID() + "].");
			        }
			        else
	                	debugOut("Could not find correct CollectionConnection.", 2);
	            }

            	//////////////////////////////////////////////////////////////////////////////////////////
            	// Step 7: Sort our results for the user.
	            Collections.sort(tallyMarks);

            	return tallyMarks;
            }
			else
				throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
        }
        catch(Exception exc)
        {
        	// A stop always yields a new empty list. Any other exception is only logged and falls
        	// through to return tallyMarks, which may already hold marks from some collections.
        	if (exc instanceof StopRetrievalException)
        		return new ArrayList();
        	else
        		debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(exc), 2);
        }
        finally
        {
        	//Cleanup any session and fieldgroup information inside the
        	//ProxyPagingList if this is a proxy server.
        	if (proxyMode == true)
        		proxyPagingList.finish();
        }

        return tallyMarks;
    }

	/**
	 * Returns, for each distribution, the index of the tally bucket to start from so that
	 * the summed tally counts reach the start record.  Buckets are consumed in order of
	 * their start strings, across all distributions.
	 */
	protected int[] getDistributionIndexes(Vector thumbnailDistributions,
										   int start)
  	{
   		// The walk compares a running count of records against start, so start becomes 1-based
   		// here; a start of 0 is reached as soon as the tally count is at least 1.
   		start++;								//convert from 0 based to 1 based index
  		int[] indexes = null;
  		tallyCount = 0;
  		skippedThumbnails = 0;

  		try
  		{
	  		if (thumbnailDistributions != null &&
				thumbnailDistributions.size() > 0)
	  		{
	  			//setup our tallyIndexes as all zeros
				indexes = new int[thumbnailDistributions.size()];
				for (int i = 0; i < indexes.length; i++)
					indexes[i] = 0;

				int lastIncrementedIndex = -1;
				boolean distributionsExhaustedInitially = true;
				// This is a merge across the distributions. The first pass adds the first bucket
				// of every distribution. After that, each pass adds only the next bucket of the
				// distribution that was just advanced. Example: tallies {4, 6} and {3, 5} with
				// start 9 become start 10. The first pass gives 4 + 3 = 7. 10 > 7, so if the first
				// distribution's bucket sorts first its index moves to 1, and 7 + 6 = 13 reaches
				// 10. The result is {1, 0} with skippedThumbnails 7.
				while (areDistributionsExhausted(thumbnailDistributions, indexes) == false)
				{
					distributionsExhaustedInitially = false;
					// This holds the tally reached before this pass's addition.
					// getRelevantTallyMarks subtracts it from start to find the position within
					// the fetched marks.
					skippedThumbnails = tallyCount;
					if (lastIncrementedIndex == -1)  //this is the first time through?
					{
						for (int i = 0; i < thumbnailDistributions.size(); i++)
						{
							// Every element must be a DynamicThumbnailDistribution. Any other type
							// makes the cast throw, and the method then returns null.
							DynamicThumbnailDistribution dtd =
		                    	(DynamicThumbnailDistribution)thumbnailDistributions.get(i);

							if (dtd != null &&
								indexes[i] < dtd.tally.length)
			       			{
								tallyCount += dtd.tally[indexes[i]].getCount();
							}
						}
					}
					else
					{
						DynamicThumbnailDistribution dtd =
	                    	(DynamicThumbnailDistribution)thumbnailDistributions.get(lastIncrementedIndex);
						if (dtd != null &&
							indexes[lastIncrementedIndex] < dtd.tally.length)
		       			{
							tallyCount += dtd.tally[indexes[lastIncrementedIndex]].getCount();
						}
					}

					if (start <= tallyCount)
						return indexes;
					else
					{
						// The distribution advanced is the one whose current bucket sorts first,
						// which is the bucket already counted. Its next bucket is added on the
						// following pass.
						int leftmostDistributionIndex = getLeftmostDistributionIndex(thumbnailDistributions, indexes);
						indexes[leftmostDistributionIndex]++;
						lastIncrementedIndex = leftmostDistributionIndex;
					}
				}

				// When every distribution is empty from the start, the loop never runs and
				// all-zero indexes are returned. Running out only after some buckets were counted
				// means start lies past every distribution, and null is returned.
				if (distributionsExhaustedInitially == true)
					return indexes;			//There are no tally records we care to grab?
				else
					return null;            //The start is farther along than all distributions reach.
	  		}
  		}
  		catch (Exception exc)
  		{
   			debugOut("Exception in getDistributionIndexes():\n" + InsightUtilities.getStackTrace(exc), 2);
   			return null;
  		}
  		return null;  //there are no distributions to look at
  	}

	/**
	 *
	 * This function check all DynamicThumbnailDistribution objects and
	 * sees if indexes is beyond the end of the tally of all collections.
	 * If indexes is at the end of the tally or after the end of the tall
	 * of all collections, then return true.  Otherwise return false.
	 *
	 * @param thumbnailDistributions Vector
	 * @param indexes int[]
	 * @return boolean
	 */
	private boolean areDistributionsExhausted(Vector thumbnailDistributions, int[] indexes)
	{
		// A null tally counts as exhausted, the same as an index at or past the tally's end.
		for (int i = 0; i < indexes.length; i++)
			if (((DynamicThumbnailDistribution)thumbnailDistributions.get(i)).tally != null &&
				indexes[i] < ((DynamicThumbnailDistribution)thumbnailDistributions.get(i)).tally.length)
				return false;

		return true;
	}

	/**
	 *
	 * Comparing the next tally mark of each distribution;
	 * let leftmost equal that of a collectionDistribution
	 * whose next tally mark's top seach key comes first on the compareTo table.
	 * Return the index of that collectionDistribution.
	 *
	 * In the case of a tie, the first such distribution is returned.
	 *
	 * Step1:  For each distribution, check->{index != distribution.size} and->{leftmost == null or top label compareTo(leftmost label) < 0}
	 * 				The index check is for cases where the next key is past the end of the index.
	 *				If true, then leftmost <- this index.
	 *
	 * @param thumbnailDistributions distributions from the collections we're concerned with
	 * @return the left most index of the distributions.
	 */
	private int getLeftmostDistributionIndex(Vector thumbnailDistributions, int[] indexes)
	{
		int leftmostDistributionIndex = -1;
		String leftmostSortString = null;

		try
		{
	        DynamicThumbnailDistribution dtd;
	        DynamicDistributionBucketInfo bucketInfo = null;

			for (int i = 0; i < thumbnailDistributions.size(); i++)
			{
	            dtd = (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
                try
                {
    				if (indexes[i] < dtd.tally.length)
    					bucketInfo = dtd.tally[indexes[i]];
                }
                catch (Exception e) {}   // Purposely don't do anything.

                // The comparison ignores case and must be strictly less, so on a tie the earlier
                // distribution stays leftmost. If no distribution yields a bucket, -1 is returned.
                if (leftmostSortString == null ||   // If leftmost is null, set to this bucket..
                    (bucketInfo != null &&          //  Otherwise this bucket's value needs to be less than the existing leftmost.
                        bucketInfo.getStartString() != null &&
                        bucketInfo.getStartString().compareToIgnoreCase(leftmostSortString) < 0))
                {
					// Only a distribution with a bucket can become the leftmost.
					if (bucketInfo != null)
					{
						leftmostSortString = bucketInfo.getStartString();
						leftmostDistributionIndex = i;
					}
                }
			}
		}
		catch (ArrayIndexOutOfBoundsException arrExc)
		{
           debugOut("getLeftmostDistributionIndex(): Reached end of array bounds.  leftmostDistributionIndex=" + leftmostDistributionIndex);
		}
		catch (Exception e)
		{
			debugOut("Exception in getLeftmostDistributionIndex():\n" + InsightUtilities.getStackTrace(e));
		}

		return leftmostDistributionIndex;
	}



	///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Issues the command to the server to get the tallyMarks specified.
	 *
	 * @param gi GroupInformation corresponding to the thumbs in question;
	 * @param cc CollectionConnection Object to communicate with the servicer;
	 * @return Vector of TallyMark objects.
     */
	protected Vector getCollectionSpecificTallyMarks(int tallyIndex,
													 int count,
													 GroupInformation gi,
													 TrinityCollectionInfo tci,
													 CollectionConnection cc,
													 String localAddress)
	{
   		Vector toReturn = null;
   		debugOut("in getCollectionSpecificTallyMarks()");

   		try
		{
			InsightRequest request = InsightRequest.newRequest(73, cc.tci, localAddress);
			request.addObjectParam("THUMBNAIL_QUERY", gi.getThumbnailQuery());
			request.addIntegerParam("TALLY_INDEX", tallyIndex);
			request.addIntegerParam("LENGTH", count);

			cc.oos.writeObject(request);                                            	// Command
      		cc.oos.flush();

			debugOut("getTallyMarks(): Waiting for data.");
      		// The tally reply may take up to five times WAIT_LIMIT, which is 150 seconds. On a
      		// timeout or an exception, null is returned and the caller records that no marks came
      		// from this collection.
      		if (waitForInput(1, WAIT_LIMIT * 5, cc) > 0)
			{
				debugOut("getTallyMarks(): Data retrieval begun");

				Object obj = cc.ois.readObject();
				if (obj instanceof java.util.Vector)
					toReturn = (Vector)obj;
				else
					debugOut("Error in getCollectionSpecificTallyMarks: Object returned is instanceof " + obj.getClass());

				debugOut("Number of tallyMarks returned by ISS: " + toReturn.size());
			}
		}
		catch (Exception exc)
		{
         	debugOut("Exception in getCollectionSpecificTallyMarks():\n" + InsightUtilities.getStackTrace(exc),
				     2);
		}
        return toReturn;
	}

	/**
	 * Finishes the retrieval of the thumbnail information.  Sorts the tallyMarks, and places the
	 * relevant ones in the toReturn vector.
	 *
	 * @param start the start index in the global search result.
	 * @param count how many image keys to return.
	 * @param tallyMarks the aggregation of the results from all the servers.
	 * @return All relevant tally marks, properly sorted.
	 */
	protected Vector getRelevantTallyMarks(int start, int count, Vector tallyMarks)
	{
		debugOut("in getRelevantTallyMarks(" + start + ", " + count + ", tallyMarks)", 3);
		Vector toReturn = new Vector();
        // This relies on skippedThumbnails from the most recent getDistributionIndexes call.
        // Example: start 9 with 7 skipped and count 5 returns sorted positions 2 through 6.
        // Positions past the end are dropped.
        int localIndex = start - skippedThumbnails;
		debugOut("localIndex: " + localIndex);
		Collections.sort(tallyMarks);
		debugOut("localIndex: " + localIndex + ", skippedThumbnails: " + skippedThumbnails + ", tallyMarks.size(): " + tallyMarks.size());

		ThumbnailTallyMark ttm = null;

		for (int i = localIndex; i < count + localIndex; i++)
		{
			if (i < tallyMarks.size())
			{
				ttm = (ThumbnailTallyMark)tallyMarks.get(i);
				toReturn.add(ttm);
			}
		}

		return toReturn;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the total count of matching records across all search servers.
	 *
	 * @return count the total count
	 */
    public int getRecordCount()
    {
        int count = 0;
        try 
        {
            CollectionConnection cc = null;
            Enumeration e = collectionConnections.elements();
            while (e.hasMoreElements()) 
            {
                cc = (CollectionConnection)e.nextElement();

                // totalRecords is set from known distributions in step 1 of
                // getImageListByCurrentSort, so this sum reflects the last retrieval.
                count += cc.totalRecords;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getRecordCount().");

        }
        
        return count;
    }

	/**
	 * Sends the shutdown command to each connected ISS.
	 */
    public void shutdown()
    {
        debugOut("Shutdown server.");
        try
        {
            Enumeration e = collectionConnections.elements();
            while (e.hasMoreElements())
            {
            	CollectionConnection cc = (CollectionConnection)e.nextElement();

            	cc.oos.writeInt(19);
	            cc.oos.flush();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in shutdown().", 2);
        }
    }

	/**
	 * Asks each connected server whether this client version is acceptable.
	 * Returns the VersionResults of the servers whose version could not be determined.
	 */
	public Vector verifyVersion(int majorVersion, int minorVersion, int microVersion)
	{
		debugOut("Verifying that client version is correct.");
		Vector results = new Vector();
		VersionResult result = null;
		// A single try wraps the whole loop, so an exception on one connection skips all later
		// ones. shutdown behaves the same way.
		try
		{
			Enumeration e = collectionConnections.elements();
			while (e.hasMoreElements())
			{
				CollectionConnection cc = (CollectionConnection)e.nextElement();

				// Write order: the command, then major, minor and micro. The reply is a boolean;
				// if it is false, another boolean follows, then the update URL and the message,
				// read the same way in both branches.
				cc.oos.writeInt(21);
				cc.oos.writeInt(majorVersion);
				cc.oos.writeInt(minorVersion);
				cc.oos.writeInt(microVersion);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					boolean okay = cc.ois.readBoolean();

					if (!okay)
					{
						boolean isZipUpdateRequired = cc.ois.readBoolean();
						result = new VersionResult();
						if (isZipUpdateRequired)
						{
							result.isZipUpdate = true;
							result.suitableUpdateURL = (String)cc.ois.readObject();
							result.message = (String)cc.ois.readObject();
						}
						else
						{
							result.isZipUpdate = false;
							result.suitableUpdateURL = (String)cc.ois.readObject();
							result.message = (String)cc.ois.readObject();
						}
						result.tci = cc.tci;
						results.add(result);
					}
					try //only read from server version if ISS supports this
					{
						//read server version in as an InsightVersion
						if (cc.theInputStream.available() > 0)
						{
							InsightVersion serverVersion = (InsightVersion)cc.ois.readObject();
							debugOut("Server version: " + serverVersion, 2);
							cc.tci.setServerVersion(serverVersion);
						}

						//if the server didn't send its version, query it directly
						else
						{
							if (majorVersion >= 3 &&
								minorVersion <= 0)
								cc.tci.setServerVersion(getServerVersion(cc, 3, 50, 21));   //query the server version as client version 3.50.21
						}
					}
					catch (Exception exc)
					{
						debugOut("Exception reading server version: " + InsightUtilities.getStackTrace(exc));
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in verifyVersion(): " + exc, 2);
		}

		// Only results whose server version is still unknown are kept. The index advances only
		// when nothing was removed, because removeElementAt shifts the later elements down.
		int i = 0;
		while (results != null &&
			   i < results.size())
		{
			result = (VersionResult)results.get(i);
			if (result.tci.getServerVersion() != null)        //remove the results whose server version is known
				results.removeElementAt(i);
			else
	    		i++;
		}

		return results;
	}

	/** Return the server version of the first collection in the list, queried as version 6.30.0 **/
	public InsightVersion getServerVersion()
	{
		return getServerVersion(6, 30, 0);

	}

	/** Return the server version of the first collection in the list, always queried as version 6.30.0 **/
	public InsightVersion getServerVersion(int majorVersion, int minorVersion, int microVersion)
	{
		try
        {
  	        // The given version numbers are not used. The first connection is always asked as
  	        // 6.30.0, and an empty connection list ends in the catch, which returns null.
  	        return (getServerVersion((CollectionConnection)collectionConnections.get(0), 6, 30, 0));
        }
        catch(Exception exc)
        {
           debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(exc), 2);
        }
		return null;
	}

	/** Return the server version of the collection specified **/
	public InsightVersion getServerVersion(CollectionConnection cc, int majorVersion, int minorVersion, int microVersion)
	{
		debugOut("in getServerVersion().");

		InsightVersion version = null;

        try
        {
			cc.oos.writeInt(21);
			cc.oos.writeInt(majorVersion);
			cc.oos.writeInt(minorVersion);
			cc.oos.writeInt(microVersion);
			cc.oos.flush();

			if (waitForInput(cc) > 0)
			{
				boolean okay = cc.ois.readBoolean();

				if (!okay)
				{
					boolean isZipUpdateRequired = cc.ois.readBoolean();
					VersionResult result = new VersionResult();
					if (isZipUpdateRequired)
					{
						result.isZipUpdate = true;
						result.suitableUpdateURL = (String)cc.ois.readObject();
						result.message = (String)cc.ois.readObject();
					}
					else
					{
						result.isZipUpdate = false;
						result.suitableUpdateURL = (String)cc.ois.readObject();
						result.message = (String)cc.ois.readObject();
					}
				}
				try //only read from the thing if there's something there
                {
    	            if (cc.theInputStream.available() > 0)
    				{
    					version = (InsightVersion)cc.ois.readObject();
    					debugOut("Server version: " + version, 2);
    				}
                }
                catch (Exception exc)
                {
                    debugOut("Exception reading server version:\n" + InsightUtilities.getStackTrace(exc));
                }
			}
        }
        catch(Exception exc)
        {
           debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(exc), 3);
        }
		return version;
	}

}
