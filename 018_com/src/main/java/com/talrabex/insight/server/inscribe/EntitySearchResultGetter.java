/*
 * Runs on its own thread to fetch one page of search results. It sends the query with start and
 * length to the server over the connection's object stream, then reads the reported counts and
 * each result object. Each result is stamped with the connection's collection key and handed to a
 * shared collector. The collector learns of the getter in the constructor and is released on each
 * exit from run, while the optional progress listener hears of contact, counts, per-item progress,
 * failure and completion.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionConnection;
import com.talrabex.insight.server.InsightRequest;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.ThreadedGetter;

/**
 * EntitySearchResultGetter objects are responsible for obtaining
 * EntitySearchResult objects from the server.
 */

public class EntitySearchResultGetter extends ThreadedGetter
{
    protected EntitySearchQuery esq;
    protected int start;
    protected int length;
    protected boolean includeMediaFiles;
    protected boolean entityIDsOnly;

    protected EntitySearchResultCollector collector;


    public EntitySearchResultGetter(    EntitySearchQuery esq, 
                                        int start, int length, 
                                        boolean loadThumbs, 
                                        boolean idsOnly,
                                        EntitySearchResultCollector collector, 
                                        ResultsProgressListener rpl, 
                                        CollectionConnection cc, 
                                        InsightSmartClient client)
    {
        this.esq = esq;
        this.start = start;
        this.length = length;
        this.includeMediaFiles = loadThumbs;
        this.entityIDsOnly = idsOnly;

        this.collector = collector;
        this.rpl = rpl;
        this.cc = cc;
        this.isc = client;

        // Registers with the collector as soon as the getter is built; run pairs this with
        // removeClient on every way out.
        collector.addClient();
    }


    public void run()
    {
        try
        {
            if (rpl != null)
            {
                rpl.serverContacted(true);
            }

            this.setPriority(Thread.MIN_PRIORITY);
            debugOut("EntitySearchResultGetter: Starting.", 3);

            // Stops before anything is sent when the client says retrieval should not continue;
            // this path reports failure but not completion.
            if (!isc.continueThumbRetrieval())
            {
                collector.removeClient();

                if (rpl != null)
                {
                    rpl.resultLoadFailed();
                }

                return;
            }

            // 104: get entity search results command
            InsightRequest ir = 
                InsightRequest.newRequest(104, cc.tci, isc.getLocalAddress());

            ir.addObjectParam("ENTITY_SEARCH_QUERY", esq);
            ir.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            ir.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            ir.addIntegerParam("START", start);
            ir.addIntegerParam("LENGTH", length);
            ir.addBooleanParam("INCLUDE_MEDIA_FILES_FLAG", includeMediaFiles);
            ir.addBooleanParam("ENTITY_IDS_ONLY_FLAG", entityIDsOnly);
            ir.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
            ir.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
            ir.addStringParam("CLIENT_LOCAL_IP", isc.getLocalAddress());
            ir.addBooleanParam("EXCLUDE_SPS", false);
            
            // The request must be fully written before waiting, since the reply arrives on the
            // same connection.
            cc.oos.writeObject(ir);
            cc.oos.flush();
            cc.oos.flush();

            debugOut("Waiting for data.");

            // Reads only when waitWhileKeepAlive returns a positive value; otherwise nothing is
            // read and run goes straight to cleanup.
            if (this.waitWhileKeepAlive(1) > 0)
            {
                debugOut("Receiving data.", 3);

                // The reply must be read in the order the server writes it: the total matching
                // records, the number of results in this page, then that many result objects.
                cc.totalRecords = cc.ois.readInt();

                int numberToReceive = cc.ois.readInt();

                if (rpl != null)
                {
                    rpl.setResultCounts(cc.totalRecords, numberToReceive);
                }

                EntitySearchResult esr = null;

                for (int i = 0; i < numberToReceive; i++)
                {
                    // Checked before each item, so a stop request ends reading mid-page.
                    if (!isc.continueThumbRetrieval())
                    {
                        collector.removeClient();

                        if (rpl != null)
                        {
                            rpl.resultLoadFailed();
                        }

                        return;
                    }

                    // update the progress bar
                    if (rpl != null)
                    {
                        // Progress is reported before item i is read, so it runs from 0 up to
                        // numberToReceive minus one.
                        rpl.setResultProgress(i);
                    }

                    esr = (EntitySearchResult)cc.ois.readObject();
                    // Tags each result with the collection of this connection, so its key string
                    // names the source collection.
                    esr.setCollectionKey(cc.tci);
                    
                    collector.addResult(esr);
                    debugOut("Item #" + i + "  added to ESRCollector.");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure lands here, including stream errors and bad casts. The listener gets
            // serverContacted(false) and resultLoadFailed, and run then falls through to the
            // cleanup below, so resultLoadComplete follows as well.
            debugOut("Exception in ESRGetter:\n" + InsightUtilities.getStackTrace(e), 2);

            if (rpl != null)
            {
                rpl.serverContacted(false);
                rpl.resultLoadFailed();
            }
        }

        // Reached after a normal finish or a caught exception, but not after the early returns,
        // which release the collector themselves.
        collector.removeClient();

        if (rpl != null)
        {
            rpl.resultLoadComplete();
        }
    }
}
