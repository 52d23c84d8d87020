/*
 * Runs one thumbnail query against one collection on its own thread. The constructor records the
 * query, the connection and the listener, and registers as a client of the QueryResultCollector.
 * run() writes a request carrying the query and user name to the connection's output stream and
 * reads back one reply. It then publishes the distribution to the listener's group info and to the
 * collector, or reports failure to the listener, and always unregisters from the collector.
 */
package com.talrabex.insight.server;

/****************************************************************
 * gets query thumbnails from the one collection
 *
 * NOT a Singleton
 ****************************************************************/
public class QueryGetter extends ThreadedGetter {

    protected ThumbnailQuery query;
    protected TrinityCollectionInfo tci;
    protected QueryResultCollector qrc;
    protected String username;
    protected String localAddress;

    /********************************
     * The ResultsProgressListener
     * is told about the status and
     * receives the thumbnail distribution.
     ********************************/
    public QueryGetter(ThumbnailQuery query, TrinityCollectionInfo tci,
        CollectionConnection cc, String localAddress,
        ResultsProgressListener rpl, QueryResultCollector qrc, String username)
    {
        this.query = query;
        this.tci = tci;
        this.qrc = qrc;
        // A null user name is sent as "" in the USER_NAME parameter.
        this.username = (username == null) ? "" : username;
        this.cc = cc;
        this.rpl = rpl;
        this.localAddress = localAddress;
        // Must be balanced by removeClient at the end of run(). run() catches every exception from
        // the exchange so that line is reached.
        this.qrc.addClient();
    }

    public void run() {
        setPriority(Thread.MIN_PRIORITY);

        ThumbnailDistribution td = null;
        DynamicThumbnailDistribution dtd = null;
        try {
            debugOut("In doThumbnailQuery()");

            // thumbnail query request
            InsightRequest req = InsightRequest.newRequest(72, tci, localAddress);

            req.addObjectParam("THUMBNAIL_QUERY", query);

            req.addStringParam("USER_NAME", username);

            cc.oos.writeObject(req);
            cc.oos.flush();  // Must use flush on all server sockets.

            debugOut("doThumbnailQuery(): Waiting for data.");

            // The reply is read only when waitWhileKeepAlive returns a positive value; otherwise
            // both results stay null and the failure branch below runs.
            if (waitWhileKeepAlive(1) > 0) {
                Object o = cc.ois.readObject();

                // A reply of any other type leaves td and dtd null, which is handled as a failed
                // load.
                if (o instanceof ThumbnailDistribution) {
                    td = (ThumbnailDistribution)o;

                    debugOut("doThumbnailQuery() results: " + td);
                } else if (o instanceof DynamicThumbnailDistribution) {
                    dtd = (DynamicThumbnailDistribution)o;

                    debugOut("doThumbnailQuery() results: " + dtd);
                }
            }

            debugOut("doThumbnailQuery(): After data retrieval.");
        } catch(Exception e) {
            debugOut("Exception in doThumbnailQuery:\n" +
                InsightUtilities.getStackTrace(e), 2);

            rpl.serverContacted(false);
            rpl.resultLoadFailed();
        }
        // A plain distribution is wrapped so that the code below handles only the dynamic form.
        if(td != null && dtd == null) {
            /* wrap a plain distribution in a dynamic one */
            dtd = DynamicThumbnailDistribution.getDynamicDistribution(td);
        }

        if(dtd != null) {
            cc.totalRecords = dtd.totalCount;
            // The distribution is stored in the group info before qrc.addResult, so anything the
            // collector sets off finds it already there.
            rpl.getGroupInfo().setThumbnailDistribution(dtd);
            /* add AFTER setting the distribution */
            qrc.addResult(dtd);
        } else {
            rpl.serverContacted(false);
            rpl.resultLoadFailed();
        }

        qrc.removeClient();
    }

    public void debugOut(String dbg) {
        debugOut(dbg, 3);
    }

    public void debugOut(String dbg, int level) {
        Debug.debugOut("QG: " + dbg, level);
    }
}
