/*
 * Declares the contract for a manager that receives a task's entity results, orphan media and
 * writer through init, then splits and archives them on run. The other accessors hold the thread
 * count, the batch size, the default image URLs, the writer and the Solr media DAO.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.util.io.InsightWriter;
import com.selmevia.publisher.dao.SolrServerMediaDAO;

import java.util.Map;
import java.util.Vector;

public interface ArchiveRunnerManager
{
    /**
     * Supplies the per-task inputs that run() uses, so call it before run().
     */
    void init(long theTaskId, String taskType, boolean excludeOrphan,
    		CollectionAccess theCollectionAccess,
            Map theAdditionalPropertyMap,
            Vector<EntitySearchResult> theResults,
            Vector<MediaSearchResult> orphanMedias,
            InsightWriter theInsightWriter,
            boolean requiresFieldNameFix);
    void run();
    int getMaxNumberOfThreads();
    void setMaxNumberOfThreads(int maxNumberOfThreads);
    int getNumberOfEntitiesPerRequest() ;
    void setNumberOfEntitiesPerRequest(int numberOfEntitiesPerRequest);
    String getUrlForVideoDefaultImage();
    void setUrlForVideoDefaultImage(String urlForVideoDefaultImage);
    String getUrlForAudioDefaultImage();
    void setUrlForAudioDefaultImage(String urlForAudioDefaultImage);
    String getUrlForMiscDefaultImage();
    void setUrlForMiscDefaultImage(String urlForMiscDefaultImage);
    String getUrlForDefaultImage();
    void setUrlForDefaultImage(String urlForDefaultImage);
    InsightWriter getInsightWriter();
    void setInsightWriter(InsightWriter insightWriter);
    public SolrServerMediaDAO getSolrServerMediaDAO();
    public void setSolrServerMediaDAO(SolrServerMediaDAO solrServerMediaDAO) ;

}
