/*
 * Pages thumbnail results across several collection server connections and runs housekeeping
 * exchanges over the same connections. getImageListByCurrentSort gathers one tally distribution
 * per collection, either from each group's cached distribution or by starting one QueryGetter
 * thread per collection. getDistributionIndexes then walks the distributions in merged
 * start-string order to find the bucket where each collection's page begins, and
 * getCollectionSpecificTallyMarks fetches the marks from there. skippedThumbnails and tallyCount
 * are instance state written by getDistributionIndexes and read by getRelevantTallyMarks, so both
 * belong to the same retrieval. The version, property, shutdown and record-count methods write to
 * each connection's object stream and read the reply from its input stream in lockstep.
 */
package com.talrabex.insight.server;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands
{
  /**
   * Open connections, one per logged-in collection; every method walks this vector, and the query
   * passes pick the connection for a group by comparing collection keys.
   */
  protected Vector collectionConnections = new Vector(1);
  /**
   * Milliseconds handed to waitForInput; tally-mark requests wait five times this, 150000 ms.
   */
  protected static long WAIT_LIMIT = 30000;  // wait for a response from the server for 30 seconds max

  /**
   * Distributions from the latest query, replaced at the start of each getImageListByCurrentSort
   * call; their positions line up with the index array from getDistributionIndexes.
   */
  public Vector thumbnailDistributions;
  /**
   * Set by getDistributionIndexes to the total of all buckets counted before the last one it
   * added, e.g. 5 when the page starts in the second bucket; getRelevantTallyMarks subtracts it
   * from the requested row.
   */
  public int skippedThumbnails;      // the number of thumbnails skipped/already returned by the server
  /**
   * Running sum of bucket counts while getDistributionIndexes walks the merged distributions;
   * reset to 0 on each call.
   */
  public int tallyCount;             // incremental counter of placement in tally array...
  /**
   * Static, so every client instance shares one paging list; add hands out page numbers and finish
   * is called when a proxy-mode query ends.
   */
  private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

  public boolean continueThumbRetrieval = true;

  //===============================================================
  //                           Start Query API
  //===============================================================

  // get a list of image descriptions (for the specified range) among all the logged in collections
  // according to a particular field. (eg: Filename A-Z)
  public List getImageListByCurrentSort(int startRow, int numImages, String sortField,
                                        FieldMapping[] fieldMappings, FieldMapping[] keywordFields,
                                        List searchTerms, boolean ascending, Vector groupingInfo)
  {
    // Collects distributions from either the cached pass or the query threads; its result list is
    // what the index calculation uses.
    QueryResultCollector rc = new QueryResultCollector();
    thumbnailDistributions = new Vector();
    Vector thumbnailTallyMarks = new Vector();
    // Prefix for message IDs sent to the servers; in proxy mode a page number in parentheses is
    // appended for each query.
    String messageIDPrefix = getLocalAddress();
    boolean proxyServerMode = isProxyServerMode();
    Vector queryGetters = new Vector();

    try
    {
      // Stays true when groupingInfo is empty; then no query runs, nothing is added to rc, and the
      // index check below ends the call with an empty list.
      boolean gotAllDistributions = true;

      // Checked before every step so a stop request ends the call through StopRetrievalException,
      // which the catch turns into an empty list.
      if(!continueThumbRetrieval())
      {
        throw new StopRetrievalException();
      }

      InsightUtilities.toVector(fieldMappings);

      // First, retrieve all the distributions for each collection.
      for(Enumeration e = groupingInfo.elements(); e.hasMoreElements();)
      {
        if(!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener rpl = (ResultsProgressListener)e.nextElement();

        CollectionConnection conn = null;
        for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
        {
          CollectionConnection tempConn = (CollectionConnection) ecc.nextElement();
          // The first connection whose collection key agrees with the group's is used; a group
          // with no match is only logged.
          if(CollectionKeyDistributor.keysAgree(tempConn.tci, rpl.getGroupInfo().getTci()))
          {
            conn = tempConn;
            break;
          }
        }

        if(conn != null)
        {

          DynamicThumbnailDistribution dtd = (DynamicThumbnailDistribution)
              rpl.getGroupInfo().getThumbnailDistribution();
          if(dtd == null)
          {
            // One missing cached distribution discards the whole cached pass, since the merged
            // indexes need a distribution from every collection.
            gotAllDistributions = false;
            break;
          }

          // Feeds getRecordCount, which sums totalRecords over all connections; the re-query pass
          // below does not set it.
          conn.totalRecords = dtd.totalCount;

          rc.addResult(dtd);

          debugOut("Found distribution for collection " + conn.tci.collectionName + ":");
          for(int k = 0; k < dtd.tally.length; k++)
          {
            debugOut(" " + dtd.tally[k]);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }
      }


      if(!gotAllDistributions) // A collection had no distribution, so query all collections
      {
        // Drops the cached distributions already added so results come only from the fresh
        // queries.
        rc.clearResults();

        // Start a query thread per collection and collect their results.
        Object[] terms = searchTerms.toArray();

        // Start the searches
        for(Enumeration e = groupingInfo.elements(); e.hasMoreElements();)
        {
          if(!continueThumbRetrieval())
          {
            throw new StopRetrievalException();
          }

          ResultsProgressListener rpl = (ResultsProgressListener)e.nextElement();

          CollectionConnection conn = null;
          for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
          {
            CollectionConnection tempConn = (CollectionConnection) ecc.nextElement();
            if(CollectionKeyDistributor.keysAgree(tempConn.tci, rpl.getGroupInfo().getTci()))
            {
              conn = tempConn;
              break;
            }
          }

          if(conn != null)
          {
            // is this a KEYWORDS field search on a collection that does not
            // support it?
            if(ThumbnailQuery.isKeywordsFieldSearch(terms) &&
               !conn.tci.supportsKeywordsFieldSearching){
              // log the error and stop the retrieval
              String tName = conn.tci.getCollectionName();
              String errMsg = "Error in getThumbnails(): "+tName+
                  " does not support KEYWORDS in data field search";
              debugOut(errMsg, 2);
              stopRetrieval();
              throw new StopRetrievalException();
            }
            rpl.serverContacted(true);
            // Built from the connection's collection identity and the caller's field mappings and
            // terms; the sort flag is passed inverted, so an ascending request passes false.
            ThumbnailQuery tq = new ThumbnailQuery(new CollectionKeyWrapper(
                conn.tci.getInstitutionID(), conn.tci.getCollectionID(),
                conn.tci.getVCID()),
                                                   conn.tci.getCollectionName(),
                                                   rpl.getGroupInfo().getGroupID(),
                                                   fieldMappings, keywordFields, terms,
                                                   !ascending, 0, conn.tci.getProfileID(),
                                                   conn.tci.getUserCollection(),
                                                   conn.tci.isPersonalCollection());

            // Set first so the group always holds the plain query; the version check below may
            // replace it, and QueryGetter reads whichever one the group then holds.
            rpl.getGroupInfo().setThumbnailQuery(tq);

            // Servers between 3.10.9 and 3.50.0 get the dynamic distribution query
            if(InsightVersion.isBetweenVersions(conn.tci.getServerVersion(),
                                                new InsightVersion(3, 10, 9),
                                                new InsightVersion(3, 50, 0)))
            {
              rpl.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.
                  getDynamicThumbnailQuery(tq));
            }

            if(proxyServerMode)
            {
              // The paging list returns a page number for this connection and query; the list is
              // finished in the finally block.
              int pageNum = proxyPagingList.add(conn, tq);
              messageIDPrefix = messageIDPrefix + "(" + pageNum + ")";
            }

            // Each thread reports into rc along with its listener; doneCollecting below tells when
            // every thread has reported.
            QueryGetter qg = new QueryGetter(rpl.getGroupInfo().getThumbnailQuery(),
                                             conn.tci, conn, messageIDPrefix, rpl, rc,
                                             sortField);
            queryGetters.add(qg);
            qg.start();
          }
          else
          {
            debugOut("Could not find correct CollectionConnection.", 2);
          }

        }
        // Wait for them to finish

        while(!rc.doneCollecting())
        {
          // Polls once a second with no overall timeout, so the loop ends only when all threads
          // report or retrieval is stopped.
          Thread.sleep(1000);

          if(!continueThumbRetrieval())
          {
            debugOut("Stopping QueryGetter threads.");
            // Retrieval was stopped, so stop the running query threads
            for(int i = 0; i < queryGetters.size(); i++)
            {
              // Each stopped thread is also removed from rc as a client before the call gives up.
              QueryGetter qGetter = (QueryGetter) queryGetters.get(i);
              qGetter.stop();
              rc.removeClient();
            }

            throw new StopRetrievalException();
          }
        }
      }

      // Both paths meet here: whichever pass ran, rc now holds the distributions used below.
      thumbnailDistributions = rc.getResults();

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        if(thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution)
        {
          DynamicThumbnailDistribution dtd =
            (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
          // An empty bucket array replaces a null tally so the index code below can read
          // tally.length directly.
          if(dtd.tally == null)
          {
            dtd.tally = new DynamicDistributionBucketInfo[0];
          }
        }
      }

      // One starting bucket index per distribution, in the same order as thumbnailDistributions,
      // e.g. [1, 0] when the page starts in the first collection's second bucket.
      int[] dynamicTallyIndexes = getDistributionIndexes(
          thumbnailDistributions, startRow);

      // Keyed by the distribution object itself so each group can later find its own start index
      // through the distribution it holds.
      Hashtable distIndexes = new Hashtable(thumbnailDistributions.size());

      // A null array means the requested row lies past every bucket or the calculation failed; the
      // generic Exception is caught below and the still empty tally list is returned.
      if((dynamicTallyIndexes == null) ||
         (dynamicTallyIndexes.length != thumbnailDistributions.size()))
      {
        throw new Exception(
           "Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " +
            dynamicTallyIndexes);
      }

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        distIndexes.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
      }

      debugOut("Got tallyIndexes.");

      for(Enumeration e = groupingInfo.elements(); e.hasMoreElements();)
      {
        if(!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener rpl = (ResultsProgressListener)e.nextElement();

        CollectionConnection conn = null;
        for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
        {
          CollectionConnection tempConn = (CollectionConnection) ecc.nextElement();
          if(CollectionKeyDistributor.keysAgree(tempConn.tci, rpl.getGroupInfo().getTci()))
          {
            conn = tempConn;
            break;
          }
        }

        if(conn != null)
        {
          rpl.serverContacted(true);
          rpl.findingPage();

          Integer index = null;
          Vector tm = null;

          if(rpl.getGroupInfo().getThumbnailDistribution() != null)
          {
            // The lookup succeeds only if the group's distribution equals one of the keys
            // collected from rc; otherwise the collection is skipped with a debug message.
            index = (Integer)distIndexes.get(rpl.getGroupInfo().getThumbnailDistribution());
          }

          if(index != null)
          {
            debugOut(conn.tci.getCollectionName() + " -> " + index.intValue());
            // numImages is sent as the length for each collection, so up to numImages marks may
            // come from every collection before merging.
            tm = getCollectionSpecificTallyMarks(index.intValue(), numImages,
                                                 rpl.getGroupInfo(), conn.tci, conn, messageIDPrefix);
          }
          else
          {
            debugOut("Could not find tally index for " + conn.tci.getCollectionName());
          }

          if(tm != null)
          {
            debugOut("tm.size(): " + tm.size());

            for(int i = 0; i < tm.size(); i++)
            {
              thumbnailTallyMarks.add((ThumbnailTallyMark) tm.get(i));
            }
          }
          else
          {
            debugOut("No TTMs returned from collection [" +  conn.tci.getInstitutionID() + ", " + conn.tci.getCollectionID() + "].");
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", 2);
        }

      }

      // Merges every collection's marks into one order by ThumbnailTallyMark's natural ordering;
      // the list is not cut to numImages here.
      Collections.sort(thumbnailTallyMarks);

      return thumbnailTallyMarks;
    }
    catch(Exception e)
    {
      if(e instanceof StopRetrievalException)
      {
        // A stop returns a new empty list rather than any marks already gathered.
        return new ArrayList();
      }
      else
      {
        debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e),
                 2);

        // Other failures return whatever marks were added before the exception, possibly none.
        return thumbnailTallyMarks;
      }
    }
    finally
    {
      if(proxyServerMode)
      {
        // Runs on success, stop or failure, so every proxy-mode call finishes the shared paging
        // list.
        proxyPagingList.finish();
      }
    }
  }

  // Finds the tally index to start at in each distribution; updates skippedThumbnails and tallyCount
  protected int[] getDistributionIndexes(Vector thumbnailDistributions, int requestedStartIndex)
  {
    requestedStartIndex++; // so that if they request start index 0,
                       // we'll include the first ones and not skip them

    try
    {
      if((thumbnailDistributions == null) || (thumbnailDistributions.size() <= 0))
      {
        return null;
      }

      // Walks the buckets of all distributions as one list ordered by start string, adding counts
      // to tallyCount until the total reaches the requested position. Example: A has counts [3,4]
      // starting "a","m" and B has [2,5] starting "c","x"; startRow 6 becomes 7, the first pass
      // adds 3+2=5, "a" is leftmost so A advances and adds 4 for 9, and [1,0] returns with
      // skippedThumbnails 5.
      int[] tallyIndexes = new int[thumbnailDistributions.size()];

      for(int i = 0; i < tallyIndexes.length; i++)
      {
        tallyIndexes[i] = 0;
      }

      tallyCount = 0;
      // -1 marks the first pass, where the current bucket of every distribution is counted; later
      // passes add only the bucket just advanced.
      int recentlyIncremented = -1;
      // Stays true only when every distribution is empty from the start; then the all-zero array
      // is returned instead of null.
      boolean exhaustedAtStart = true;

      while(!areDistributionsExhausted(thumbnailDistributions, tallyIndexes))
      {
        exhaustedAtStart = false;
        // Records the total before this pass's addition, i.e. the rows lying before the buckets
        // now being considered.
        skippedThumbnails = tallyCount;
        if(recentlyIncremented == -1)
        {
          for(int i = 0; i < thumbnailDistributions.size(); i++)
          {
            DynamicThumbnailDistribution dtd =
              (DynamicThumbnailDistribution)thumbnailDistributions.get(i);

            if((dtd != null) && (tallyIndexes[i] < dtd.tally.length))
            {
              tallyCount += dtd.tally[tallyIndexes[i]].getCount();
            }
          }
        }
        else
        {
          DynamicThumbnailDistribution dtd =
            (DynamicThumbnailDistribution)thumbnailDistributions.get(recentlyIncremented);

          if((dtd != null) && (tallyIndexes[recentlyIncremented] < dtd.tally.length))
          {
            tallyCount += dtd.tally[tallyIndexes[recentlyIncremented]].getCount();
          }
        }

        // Returns as soon as the running total covers the requested 1-based position; tallyIndexes
        // then holds each distribution's current bucket.
        if(requestedStartIndex <= tallyCount)
        {
          return tallyIndexes;
        }

        // Advances the distribution whose current bucket starts earliest, so buckets are consumed
        // in merged sort order.
        int leftMostIndex = getLeftmostDistributionIndex(thumbnailDistributions, tallyIndexes);

        tallyIndexes[leftMostIndex] = tallyIndexes[leftMostIndex] + 1;

        recentlyIncremented = leftMostIndex;
      }

      // Running out of buckets before reaching the position returns null, which the caller treats
      // as an error.
      return exhaustedAtStart ? tallyIndexes : null;
    }
    catch(Exception e)
    {
      debugOut("Exception in getDistributionIndexes():\n" + InsightUtilities.getStackTrace(e),
               2);
      // Failures are logged and reported as null, the same result as running past the end.
      return null;
    }
  }

  private boolean areDistributionsExhausted(Vector thumbnailDistributions, int[] tallyIndexes)
  {
    // True only when every distribution has no tally or an index past its last bucket; one
    // remaining bucket anywhere keeps the walk going.
    for(int i = 0; i < tallyIndexes.length; i++)
    {
      if((((DynamicThumbnailDistribution)thumbnailDistributions.get(i)).tally != null) &&
         (tallyIndexes[i] <
          ((DynamicThumbnailDistribution)thumbnailDistributions.get(i)).tally.length))
      {
        return false;
      }
    }

    return true;
  }

  private int getLeftmostDistributionIndex(Vector thumbnailDistributions, int[] tallyIndexes)
  {
    String leftmostDistributionValue = null;
    // Stays -1 when no distribution yields a bucket.
    int leftmostDistributionIndex = -1;

    try
    {
      DynamicDistributionBucketInfo thisDistInfo = null;
      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        DynamicThumbnailDistribution dtd =
          (DynamicThumbnailDistribution)thumbnailDistributions.get(i);

        try
        {
          // A null tally throws here and is swallowed; like an index past the end, it leaves
          // thisDistInfo unchanged this round.
          if(tallyIndexes[i] < dtd.tally.length)
          {
            thisDistInfo = dtd.tally[tallyIndexes[i]];
          }
        }
        catch(Exception ex)
        {}

        // The first bucket seen becomes the candidate; later ones replace it only when their start
        // string sorts strictly before it ignoring case, so ties keep the earlier distribution.
        if((leftmostDistributionValue == null) ||
           (thisDistInfo != null) && (thisDistInfo.getStartString() != null) &&
           (thisDistInfo.getStartString().compareToIgnoreCase(leftmostDistributionValue) < 0))
        {
          if(thisDistInfo != null)
          {
            leftmostDistributionValue = thisDistInfo.getStartString();
            leftmostDistributionIndex = i;
          }
        }
      }
    }
    catch(ArrayIndexOutOfBoundsException aiobe)
    {
      debugOut("getLeftmostDistributionIndex(): Reached end of array bounds." +
               "  leftmostDistributionIndex=" + leftmostDistributionIndex);
    }
    catch(Exception e)
    {
      debugOut("Exception in getLeftmostDistributionIndex():\n" +
               InsightUtilities.getStackTrace(e));
    }

    return leftmostDistributionIndex;
  }

  // Requests the tally marks of one collection, starting at the given tally index
  protected Vector getCollectionSpecificTallyMarks(int dynamicTallyIndex,
                                                   int length, GroupInformation gi,
                                                   TrinityCollectionInfo tci,
                                                   CollectionConnection conn,
                                                   String messageId)
  {
    // Stays null when no reply arrives, the reply is not a Vector, or the exchange fails; the
    // caller logs null and skips the collection.
    Vector tallyMarks = null;

    debugOut("in getCollectionSpecificTallyMarks()");

    try
    {

      // Carries the group's current query, the starting bucket index from getDistributionIndexes
      // and the page length, tagged with the caller's message ID.
      InsightRequest ir = InsightRequest.newRequest(73, conn.tci, messageId);
      ir.addObjectParam("THUMBNAIL_QUERY", gi.getThumbnailQuery());
      ir.addIntegerParam("TALLY_INDEX", dynamicTallyIndex);
      ir.addIntegerParam("LENGTH", length);

      // Writing and then reading the same connection's streams assumes no other exchange is under
      // way on it; the reply must be the next object read.
      conn.oos.writeObject(ir);
      conn.oos.flush();

      debugOut("getTallyMarks(): Waiting for data.");

      // Reads only when waitForInput reports a positive value within WAIT_LIMIT * 5.
      if(waitForInput(1, WAIT_LIMIT * 5, conn) > 0)
      {
        // ok grab the data
        debugOut("getTallyMarks(): Data retrieval begun");

        Object tmpObj = conn.ois.readObject();

        // the tally marks come back as a Vector
        if(tmpObj instanceof Vector)
        {
          tallyMarks = (Vector) tmpObj;
        }
        else
        {
          debugOut("Error in getCollectionSpecificTallyMarks: Object returned is instanceof " +
                   tmpObj.getClass());
        }
        debugOut("Number of tallyMarks returned by ISS: " + tallyMarks.size());
      }
    }
    catch(Exception e)
    {
      debugOut("Exception in getCollectionSpecificTallyMarks():\n" +
               InsightUtilities.getStackTrace(e), 2);
    }

    return tallyMarks;
  }

  protected Vector getRelevantTallyMarks(int start, int numImages, Vector tallyMarks)
  {
    debugOut("in getRelevantTallyMarks(" + start + ", " + numImages + ", tallyMarks)", 3);
    Vector retVec = new Vector();
    // Converts the overall row to an offset in the merged marks by removing rows in skipped
    // buckets; e.g. start 6 with skippedThumbnails 5 gives 1, so numImages 3 copies marks 1 to 3.
    int localIndex =  start - skippedThumbnails;
    debugOut("localIndex: " + localIndex);

    // Sorts the caller's vector in place, so its order changes too.
    Collections.sort(tallyMarks);

    debugOut("localIndex: " + localIndex + ", skippedThumbnails: " + skippedThumbnails +
             ", tallyMarks.size(): " + tallyMarks.size());
    for(int i = localIndex; i < (numImages + localIndex); i++)
    {
      // Positions past the end are skipped, so a short list yields fewer than numImages marks.
      if(i < tallyMarks.size())
      {
        retVec.add((ThumbnailTallyMark)tallyMarks.get(i));
      }
    }
    return retVec;
  }

  //===============================================================
  //                           End Query API
  //===============================================================

  //-------------------------------------------------------------------------
  // Misc. SmartClient Functions
  //-------------------------------------------------------------------------

  public int getRecordCount()
  {
    // Sums totalRecords over all connections, which getImageListByCurrentSort sets from cached
    // distribution totals; a failure partway returns the partial sum.
    int count = 0;

    try
    {
      for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
      {
        CollectionConnection tempConn = (CollectionConnection) ecc.nextElement();
        count += tempConn.totalRecords;
      }
    }
    catch(Exception e)
    {
      debugOut("Exception in getRecordCount().");
    }

    return count;
  }


  // Sends the shutdown command to the ISS instance of each connection.
  public void shutdown()
  {
    debugOut("Shutdown server.");
    try
    {
      // Writes a single int command to each connection without reading a reply; an exception on
      // one connection skips the rest.
      for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
      {
        CollectionConnection conn = (CollectionConnection) ecc.nextElement();

        conn.oos.writeInt(19);
        conn.oos.flush();
      }
    }
    catch(Exception e)
    {
      debugOut("Exception in shutdown().", 2);
    }
  }


  // verifyVersion() checks the client version against each server.
  // Mismatches are returned as VersionResult objects, except for servers
  // whose version is already known. An empty list means nothing needs updating.
  public Vector verifyVersion(int major, int minorMajor, int minorMinor)
  {
    debugOut("Verifying that client version is correct.");
    // Returned whatever happens, possibly empty but never null.
    Vector results = new Vector();

    VersionResult res = null;

    try
    {
      for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
      {
        CollectionConnection conn = (CollectionConnection) ecc.nextElement();

        // The request is an int command followed by the three client version parts; the reply
        // starts with a boolean.
        conn.oos.writeInt(21);
        conn.oos.writeInt(major);
        conn.oos.writeInt(minorMajor);
        conn.oos.writeInt(minorMinor);
        conn.oos.flush();

        if(waitForInput(conn) > 0)
        {

          boolean versionsMatch = conn.ois.readBoolean();


          if(!versionsMatch)
          {
            res = new VersionResult();

            // Both branches read the same two strings and differ only in the isZipUpdate flag, so
            // the stream stays aligned either way.
            boolean isZipUpdate = conn.ois.readBoolean();

            if(isZipUpdate)
            {
              res.isZipUpdate = true;
              res.suitableUpdateURL = (String) conn.ois.readObject();
              res.message = (String) conn.ois.readObject();
            }
            else
            {
              res.isZipUpdate = false;
              res.suitableUpdateURL = (String) conn.ois.readObject();
              res.message = (String) conn.ois.readObject();
            }

            res.tci = conn.tci;
            results.add(res);
          }

          try
          {
            // Bytes still waiting after the mismatch fields are read as the server's version
            // object; otherwise, when major is at least 3 and minorMajor at most 0, the version is
            // asked for again with fixed numbers through getServerVersion.
            if(conn.theInputStream.available() > 0)
            {
              InsightVersion isv = (InsightVersion) conn.ois.readObject();
              debugOut("Server version: " + isv, 2);
              conn.tci.setServerVersion(isv);
            }
            else if(major >= 3 && minorMajor <= 0)
            {
              InsightVersion isv = getServerVersion(conn, 3, 50, 21);
              conn.tci.setServerVersion(isv);
            }
          }
          catch(Exception e2)
          {
            // A failure here only loses the version for this connection; the loop goes on.
            debugOut("Exception reading server version: " +
                     InsightUtilities.getStackTrace(e2));
          }
        }
      }
    }
    catch(Exception e)
    {
      // An exception ends the loop, so later connections are not checked, but mismatches found so
      // far are still returned after filtering.
      debugOut("Exception in verifyVersion(): " + e, 2);
    }

    // remove any with server versions that we already have!
    int i = 0;
    while(results != null && i < results.size())
    {
      // Removes in place without advancing i, so the element shifted into position i is checked
      // next.
      if(((VersionResult) results.get(i)).tci.getServerVersion() != null)
      {
        results.removeElementAt(i);
      }
      else
      {
        i++;
      }
    }


    return results;
  }


  // get the version of the server for this sessions
  public InsightVersion getServerVersion()
  {
    // Delegates to the overload below, which queries only the first connection.
    return getServerVersion(5, 60, 4);
  }

  public InsightVersion getServerVersion(int major, int minorMajor, int minorMinor)
  {
    try
    {
      // An empty connection list makes get(0) throw, which is caught and returns null.
      CollectionConnection conn = (CollectionConnection) collectionConnections.get(0);
      return getServerVersion(conn, 5, 60, 4);
    }
    catch(Exception e)
    {
      debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e), 2);
      return null;
    }
  }

  public InsightVersion getServerVersion(CollectionConnection conn, int major,
                                         int minorMajor, int minorMinor)
  {
    debugOut("in getServerVersion().");

    InsightVersion isv = null;
    try
    {
      conn.oos.writeInt(21);
      conn.oos.writeInt(major);
      conn.oos.writeInt(minorMajor);
      conn.oos.writeInt(minorMinor);
      conn.oos.flush();

      if(waitForInput(conn) > 0)
      {

        // Same exchange as verifyVersion: the mismatch fields are read and dropped only to reach
        // the version object that may follow.
        boolean versionsMatch = conn.ois.readBoolean();


        if(!versionsMatch)
        {
          boolean isZipUpdate = conn.ois.readBoolean();

          VersionResult res = new VersionResult();
          if(isZipUpdate)
          {
            res.isZipUpdate = true;
            res.suitableUpdateURL = (String) conn.ois.readObject();
            res.message = (String) conn.ois.readObject();
          }
          else
          {
            res.isZipUpdate = false;
            res.suitableUpdateURL = (String) conn.ois.readObject();
            res.message = (String) conn.ois.readObject();
          }
        }

        try
        {
          // Null is returned when nothing follows the reply, when no reply arrives, or when any
          // step fails.
          if(conn.theInputStream.available() > 0)
          {
            isv = (InsightVersion) conn.ois.readObject();
            debugOut("Server version: " + isv, 2);
          }
        }
        catch(Exception e2)
        {
          debugOut("Exception reading server version:\n" + InsightUtilities.getStackTrace(e2));
        }
      }
    }
    catch(Exception e)
    {
      debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e), 3);
    }

    return isv;
  }


  // The getServerProps() method retrieves the server properites from each of the
  // servers, and then checks to make sure that they all match. If there is not
  // a match the debugout complains, and returns the first property set retrieved,
  // with some of its flags adjusted to the other servers
  public Hashtable getServerProps()
  {
    debugOut("Retrieving server properties.");
    // m1 holds the merged property set returned to the caller; m2 holds the current connection's
    // reply.
    Hashtable m1 = null;
    Hashtable m2 = null;
    boolean isFirstTime = true;

    try
    {
      for(Enumeration ecc = collectionConnections.elements(); ecc.hasMoreElements();)
      {
        CollectionConnection conn = (CollectionConnection) ecc.nextElement();

        // Reset so a connection that does not answer leaves m2 null instead of reusing the
        // previous reply.
        m2 = null;

        InsightRequest req = InsightRequest.newRequest(20,
                                                       conn.tci, getLocalAddress());
        conn.oos.writeObject(req);

        conn.oos.flush();

        if(waitForInput(conn) > 0)
        {
          m2 = (Hashtable) conn.ois.readObject();
          //
          // when we're getting the server properties, we might as well grab
          //the locale while we're at it...
          //
          Object objLang = m2.get("Language");
          // The Language entry is cast to Locale, so a value of another type throws and ends the
          // whole loop through the outer catch.
          conn.tci.setLocaleCollectionServer( (Locale) objLang);
          Locale localeCollectionServer =
            conn.tci.getLocaleCollectionServer();

          debugOut("The tci locale for this collections is: " + localeCollectionServer, 3);
        }


        // The first connection's reply, even a null one, becomes the base that later replies
        // adjust.
        if(isFirstTime)
        {
          m1 = m2;
          isFirstTime = false;
        }
        else
        {
          // Implementation and Version mismatches are only logged; m1 keeps its values.
          if(!propertiesEqual(m2, m1, "Implementation"))
          {
            debugOut("Non-matching implementations", 2);
          }
          if(!propertiesEqual(m2, m1, "Version"))
          {
            debugOut("Non-matching versions", 2);
          }
          if(!propertiesEqual(m2, m1, "LexiconTree"))
          {
            debugOut("Non-matching LexiconTree", 2);
            // For this and the other boolean capabilities below, a missing or false value on any
            // server turns the merged flag off, so the result shows a feature only when all
            // servers offer it.
            if((m2.get("LexiconTree") == null) ||
               m2.get("LexiconTree").equals(Boolean.FALSE))
            {
              m1.put("LexiconTree", Boolean.FALSE);
            }
          }

          if(!propertiesEqual(m2, m1, "FuzzyDate"))
          {
            debugOut("Non-matching FuzzyDate", 2);
            // FuzzyDate works the other way: a true value anywhere turns it on, and the help text
            // is cleared to an empty string unless both sets hold the same text.
            if((m2.get("FuzzyDate") != null) && m2.get("FuzzyDate").equals(Boolean.TRUE))
            {
              m1.put("FuzzyDate", Boolean.TRUE);
            }
            if((m1.get("FuzzyDateHelpText") == null) ||
               !m1.get("FuzzyDateHelpText").equals(m2.get("FuzzyDateHelpText")))
            {
              m1.put("FuzzyDateHelpText", "");
            }
          }

          if(!propertiesEqual(m2, m1, "JTIP"))
          {
            debugOut("Non-matching JTIP", 2);
            if((m2.get("JTIP") == null) || m2.get("JTIP").equals(Boolean.FALSE))
            {
              m1.put("JTIP", Boolean.FALSE);
            }
          }

          if(!propertiesEqual(m2, m1, "UCB_DB"))
          {
            debugOut("Non-matching UCB_DB", 2);
            if((m2.get("UCB_DB") == null) || m2.get("UCB_DB").equals(Boolean.FALSE))
            {
              m1.put("UCB_DB", Boolean.FALSE);
            }
          }

          if(!propertiesEqual(m2, m1, "ObjectsEditable"))
          {
            debugOut("Non-matching ObjectsEditable", 2);
            if((m2.get("ObjectsEditable") == null) ||
               m2.get("ObjectsEditable").equals(Boolean.FALSE))
            {
              m1.put("ObjectsEditable", Boolean.FALSE);
            }
          }

          if(!propertiesEqual(m2, m1, "CollectionConfiguration"))
          {
            debugOut("Non-matching versions", 2);
            if((m2.get("CollectionConfiguration") == null) ||
               m2.get("CollectionConfiguration").equals(Boolean.FALSE))
            {
              m1.put("CollectionConfiguration", Boolean.FALSE);
            }
          }

          if(!propertiesEqual(m2, m1, "AllowCollectionSortMax"))
          {
            debugOut("Non-matching AllowCollectionSortMax", 2);
            // The smallest positive limit wins: merged 500 and this server 200 gives 200, while a
            // server value of 0 or less leaves 500; a missing merged value takes this server's.
            if(m2.get("AllowCollectionSortMax") instanceof Integer)
            {
              Integer int2 = (Integer) m2.get("AllowCollectionSortMax");

              if(m1.get("AllowCollectionSortMax") == null)
              {
                m1.put("AllowCollectionSortMax", int2);
              }
              else
              {
                Integer int1 = (Integer) m1.get("AllowCollectionSortMax");
                if(int1.intValue() > int2.intValue() && int2.intValue() > 0)
                {
                  m1.put("AllowCollectionSortMax", int2);
                }
              }
            }
          }
        }
      }

    }
    catch(Exception e)
    {
      debugOut("Exception in getServerProps(): " + e + "\n" +
               InsightUtilities.getStackTrace(e), 2);
    }

    // Null when no connection exists or the first one sent no properties.
    return m1;
  }


}
