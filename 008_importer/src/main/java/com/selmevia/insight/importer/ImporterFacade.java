package com.selmevia.insight.importer;

import com.talrabex.insight.server.InsightSmartClient;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;

import java.util.List;

/**
 * Entry point for saving and removing media collections and media and for building their search
 * index. Outcomes are reported as an ActionResponse status and message.
 */
public interface ImporterFacade {

    /**
     * Saves the MediaCollection.
     * @param mc
     * @return the action response
     */
    public ActionResponse saveMediaCollection(MediaCollection mc);
    
    /**
     * Removes the collection, its media fields and its search entries.
     * 
     * @param mc
     * @return the action response
     */
    public ActionResponse removeMediaCollection(MediaCollection mc);
    
    /**
     * Saves media to the search index using the given index writer.
     * 
     * @param media
     * @param luceneIndexWriter
     * @param isc InsightSmartClient
     * @return the action response
     */
    public ActionResponse saveMedia(Media media, LunaMediaLuceneIndexWriter luceneIndexWriter, InsightSmartClient isc, boolean isZooming, boolean includeImg128275Publish);
    
    /**
     * Get the LunaMediaLuceneIndexWriter for a collection.
     * 
     * @param mc
     * @return the index writer
     */
    public LunaMediaLuceneIndexWriter getIndexWriter(MediaCollection mc);
    
    /**
     * Removes media from the search index.
     * 
     * @param media
     * @return the action response
     */
    public ActionResponse removeMedia(Media media);
    
  
    /**
     * Generates a lucene index from the given media collections.
     */
    public ActionResponse generateSearchIndex(List<MediaCollection> mediaCollectionsToMerge);
    
    /**
     * Generates a lucene index from the media collections with the listed ids.
     */
    public ActionResponse generateSearchIndexByCollectionId(List<String> mediaCollectionIds);
    
    /**
     * May return null for an unknown id; the index builder skips such ids.
     */
    public MediaCollection getMediaCollection(String id) ;
    
    /**
     * The standard implementation forwards this flag to every search-index add, remove and
     * generate call.
     */
    public boolean getDiacritics();
    
    public void setDiacritics(boolean b);
    
    /**
     * Returns the InsightSmartClient associated with the given media collection.
     * @param mc MediaCollection
     */
    public InsightSmartClient getInsightSmartClient(MediaCollection mc);
    
}
