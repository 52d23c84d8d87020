/*
 * Runs one thumbnail query on its own low-priority thread. It writes a request holding the query
 * and user name to the connection's object stream, reads back one distribution object, and hands
 * it to the result collector. The constructor calls addClient() on the collector and the end of
 * run() calls removeClient(), so the two calls come in pairs for each getter. Exceptions while
 * sending or reading are caught and reported through the progress listener.
 */
package com.talrabex.insight.server;

public class QueryGetter extends ThreadedGetter {
    protected ThumbnailQuery query;
    protected TrinityCollectionInfo tci;
    protected QueryResultCollector qrc;
    protected String username;
    protected String localAddress;

    public QueryGetter(ThumbnailQuery query, TrinityCollectionInfo tci, CollectionConnection cc, String localAddress,
                       ResultsProgressListener rpl, QueryResultCollector qrc, String username) {

        this.query = query;
        this.tci = tci;
        this.qrc = qrc;
        // A null user name is sent as an empty string.
        this.username = (username != null ? username : "");
        this.cc = cc;
        this.rpl = rpl;
        this.localAddress = localAddress;

        // Register as a client right away; removeClient() is called when run() finishes.
        this.qrc.addClient();
    }

    public void run() {
        setPriority(MIN_PRIORITY);

        ThumbnailDistribution toReturn = null;
        DynamicThumbnailDistribution dtdToReturn = null;

        try {
            debugOut("In doThumbnailQuery()");
            InsightRequest request = InsightRequest.newRequest(72, tci, localAddress);
            request.addObjectParam("THUMBNAIL_QUERY", query);
            request.addStringParam("USER_NAME", username);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("doThumbnailQuery(): Waiting for data.");
            // The reply is read only when waitWhileKeepAlive(1) returns a positive value;
            // otherwise both results stay null and the failure branch below runs.
            if (waitWhileKeepAlive(1) > 0) {
                Object objectToReturn = cc.ois.readObject();
                if (objectToReturn instanceof ThumbnailDistribution) {
                    toReturn = (ThumbnailDistribution)objectToReturn;
                    debugOut("doThumbnailQuery() results: " + toReturn);
                }
                else if (objectToReturn instanceof DynamicThumbnailDistribution) {
                    dtdToReturn = (DynamicThumbnailDistribution)objectToReturn;
                    debugOut("doThumbnailQuery() results: " + dtdToReturn);
                }
            }

            debugOut("doThumbnailQuery(): After data retrieval.");
        }
        catch (Exception exc) {
            debugOut("Exception in doThumbnailQuery:\n" + InsightUtilities.getStackTrace(exc), Debug.MEDIUM);
            rpl.serverContacted(false);
            rpl.resultLoadFailed();
        }

        // A plain ThumbnailDistribution reply is converted, so downstream code only ever receives
        // the dynamic form.
        if ((toReturn != null) && (dtdToReturn == null)) {
            dtdToReturn = DynamicThumbnailDistribution.getDynamicDistribution(toReturn);
        }

        if (dtdToReturn != null) {
            // The connection's total record count, the listener's group info and the collector all
            // receive the same distribution.
            cc.totalRecords = dtdToReturn.totalCount;
            rpl.getGroupInfo().setThumbnailDistribution(dtdToReturn);
            qrc.addResult(dtdToReturn);
        }
        else {
            rpl.serverContacted(false);
            rpl.resultLoadFailed();
        }

        qrc.removeClient();
    }

    public void debugOut(String output) {
        debugOut(output, Debug.HIGH);
    }

    public void debugOut(String output, int level) {
        Debug.debugOut("QG: " + output, level);
    }
}
