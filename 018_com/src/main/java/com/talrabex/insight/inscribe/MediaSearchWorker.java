package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

/**
 * This class is the search thread of a MSC; this is where the query is sent
 * off and the results are retrieved (all via the MedeSmartClient)
 */
class MediaSearchWorker extends Thread
{
    private final MediaSearchController controller;

    MediaSearchWorker(MediaSearchController controller)
    {
        this.controller = controller;
    }

    public void run()
    {
        this.controller.notifySearchStarted();
        // Each search makes its own client and publishes it to the controller so that stopSearch
        // can halt it.
        MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        this.controller.msc = msc;

        // The controller is passed both as the results controller and as the progress listener, so
        // progress events reach its rpListeners.
        MediaSearchResult[] readyRes = msc.getMediaSearchResults(this.controller.searchQuery,
                                                    this.controller.start,
                                                    this.controller.length,
                                                    this.controller.esq, // EntitySearchQuery
                                                    this.controller,
                                                    this.controller);
        int recordCount = msc.getRecordCount();

        // Connections are closed before the results are handed on, and also when a stale thread's
        // results will be thrown away.
        msc.closeConnections();

        this.controller.receiveSearchResults(readyRes, recordCount, this);

    }
}
