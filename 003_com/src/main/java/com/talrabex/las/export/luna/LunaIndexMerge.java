/*
 * Collects collection names and merges them by asking the ImporterFacade to generate a search
 * index for those collections, then logs whether the response signals success. The importer must
 * be set before merge() is called.
 */
package com.talrabex.las.export.luna;

import com.talrabex.las.export.IndexMerge;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.importer.ImporterFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LunaIndexMerge implements IndexMerge {
    protected final Log logger = LogFactory.getLog(getClass());
    protected List<String> collectionsToMerge = null;
    protected List<MediaCollection> mediaCollectionToMerge = null;
    protected ImporterFacade importer = null;

    public LunaIndexMerge() {
        collectionsToMerge = new ArrayList<String>();
        mediaCollectionToMerge = new ArrayList<MediaCollection>();
    }
    
    @Override
    public void addCollectionToMerge(String aCollectionName) {
        collectionsToMerge.add(aCollectionName);
    }
    
    public void addMediaCollection(MediaCollection mc) {
        mediaCollectionToMerge.add(mc);
    }
    
    @Override
    public ActionResponse merge() {
        // The name list is passed as it stands and is never cleared, so every later merge includes
        // names added earlier, and duplicate names are not filtered.
        ActionResponse response = importer.generateSearchIndexByCollectionId(collectionsToMerge);
        // Status code 1 is logged as success; any other code logs the response message, and the
        // response is returned either way.
        if ( response.getStatusCode() == 1 ) {
            logger.info("PublisherMedia collections merge response: merge successful");
        }
        else {
            logger.info("PublisherMedia collection save response: message: " + response.getMessage());
        }
        return response;
    }

    @Override
    public ImporterFacade getImporter() {
        return importer;
    }

    @Override
    public void setImporter(ImporterFacade aImporter) {
        importer = aImporter;
    }

}
