package com.talrabex.insight.server;

import java.util.Vector;

public class ThumbnailGetter extends ThreadedGetter
{
  /**
   *  Creates a new ThumbnailGetter and sets up all of the variables that will be
   *  needed for a thumbnail data collection.
   *
   *@param  tallyMarks       Identifies the tallyMarks to use to fetch the data.
   *@param  rpl              The listener that wants to know what's happening.
   *@param  trc              The collector that receives every result that's
   *      gotten.
   *@param  cc               The CollectionConnection we'll be using.
   *@param  isc              The InsightSmartClient we'll be using.
   *@param  localAddress     The local IP address to use.
   */
  public ThumbnailGetter(Vector tallyMarks, ResultsProgressListener rpl, ThumbnailResultCollector trc,
                         CollectionConnection cc, InsightSmartClient isc, String localAddress)
  {
    this.tallyMarks = tallyMarks;
    this.rpl = rpl;
    this.trc = trc;
    this.cc = cc;
    // Registers with the collector here; every exit from run() calls removeClient() exactly once,
    // so the two stay balanced.
    this.trc.addClient();
    this.isc = isc;
    this.localAddress = localAddress;
    cNameFieldIndices = InsightSmartClient.getCollectionNameFieldIndices(
        rpl.getGroupInfo().getThumbnailQuery().getCaptionFields());
  }//ThumbnailGetter()


  /**
   *  Requests the thumbnail data from the server and passes each result
   *  to the result collector.
   */
  public void run()
  {
    InsightRequest insightRequest = null;

    try
    {
      setPriority(Thread.MIN_PRIORITY);

      debugOut("ThumbnailGetter: Starting.", 3);

      if (!isc.continueThumbRetrieval())
      {
        trc.removeClient();
        rpl.resultLoadFailed();
        return;
      }//if

      insightRequest = InsightRequest.newRequest(1,
                                                 rpl.getGroupInfo().getTci(),
                                                 localAddress);
      insightRequest.addObjectParam("TALLY_MARKS", tallyMarks);
      insightRequest.addObjectParam("THUMBNAIL_QUERY", rpl.getGroupInfo().getThumbnailQuery());
      cc.oos.writeObject(insightRequest);
      cc.oos.flush();

      // Wait for response.

      debugOut("Waiting for data.");

      // If this returns zero or less, nothing is read, yet the load is still reported complete
      // below.
      if (waitWhileKeepAlive(1) > 0)
      {
        debugOut("THG - Data retrieval begun", 3);

        debugOut("Receiving data.", 3);

        // The server sends the count first, then that many result objects; a count of zero adds
        // nothing.
        int totalNumQualifying = cc.ois.readInt();
        rpl.setResultCounts(cc.totalRecords, totalNumQualifying);
        InsightSmartClientResults iscr = null;

        for (int i = 0; i < totalNumQualifying; i++)
        {
          // Checked before every item, so a stop request ends the load partway through.
          if (!isc.continueThumbRetrieval())
          {
            trc.removeClient();
            rpl.resultLoadFailed();
            return;
          }//if

          // Progress is the number of items already added, so it reads 0 before the first item.
          rpl.setResultProgress(i);
          iscr = (InsightSmartClientResults)cc.ois.readObject();
          InsightSmartClient.setCollectionName(iscr, cNameFieldIndices, cc.tci.getCollectionName());
          trc.addResult(iscr);
          debugOut("Item #" + i + "  added to TRC");
        }//for
      }//if
    }//try
    catch (Exception exc)
    {
      debugOut("Exception in ThumbnailGetter:\n" + InsightUtilities.getStackTrace(exc), 2);
      // Any failure, including the request write, is reported as the server not being contacted.
      rpl.serverContacted(false);
      trc.removeClient();
      rpl.resultLoadFailed();
      return;
    }//catch

    trc.removeClient();
    rpl.resultLoadComplete();
  }//run()


  protected Vector cNameFieldIndices;
  protected String localAddress;
  public ThumbnailResultCollector trc;
  public Vector tallyMarks;
}
