/*
 * Splits a task's entity search results into parts and archives each part with an ArchiveRunner on
 * a fixed thread pool, then blocks until the runners have counted down. init stores the task
 * inputs and pushes the default image URLs and the retry count into the CollectionAccess, so the
 * URL setters must be called before init, and init before run. All runners share the same
 * CollectionAccess, InsightWriter and DAO, and only the first runner receives the orphan media.
 * Each runner gets this object as its TaskActionListener. actionPerformed counts runners down
 * under this object's monitor and notifies the waiting run() when the count reaches zero.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.task.TaskActionListener;
import com.talrabex.las.util.io.InsightWriter;
import com.selmevia.publisher.dao.SolrServerMediaDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ArchiveRunnerManagerImpl manages the collection of data and related media using multiple threads.
 *
 */
public class ArchiveRunnerManagerImpl implements ArchiveRunnerManager, TaskActionListener
{
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Pool size for run(). A value of zero or less is raised to 1 there.
     */
    protected int maxNumberOfThreads = 100;
    protected String urlForVideoDefaultImage = null;
    protected String urlForAudioDefaultImage = null;
    protected String urlForMiscDefaultImage = null;
    protected String urlForDefaultImage = null;
    /**
     * Runners submitted but not yet counted down. It is changed only while holding this object's
     * monitor.
     */
    protected int numberOfArchiveRunner = 0;
    protected CollectionAccess collectionAccess = null;
	protected Map additionalPropertyMap = null;
	protected Vector<EntitySearchResult> results = null;
	protected Vector<MediaSearchResult> orphanMedias = null;
	protected InsightWriter insightWriter = null;
	/**
	 * Batch size handed to each runner. It is also the smallest part size run() uses once results
	 * outnumber threads.
	 */
	protected int numberOfEntitiesPerRequest = 100;
    /**
     * Entities per part in the latest run(). decreaseNumberOfArchiveRunner adds this amount to the
     * progress count for each finished runner.
     */
    protected int numberOfResultsInPart = 0;
    protected long taskId = 0;
    protected String taskType = null;
    protected boolean excludeOrphan = false;
	protected int numberOfEntitiesDoneForProgress = 0;
	protected int numberOfTotalEntities = 0;
	/**
	 * Retry count that init copies into the CollectionAccess. Defaults to 10.
	 */
	protected int numberOfRetry = 10;
	protected boolean requiresFieldNameFix = false;
	protected boolean miscDefaultImage = true;
	protected SolrServerMediaDAO solrServerMediaDAO = null;
    //--------------------------------------------------
    // Encapsulated data access
    //--------------------------------------------------    
    public int getMaxNumberOfThreads()
    { return this.maxNumberOfThreads; }

    public String getUrlForAudioDefaultImage()
    { return this.urlForAudioDefaultImage; }

    public String getUrlForDefaultImage()
    { return this.urlForDefaultImage; }

    public String getUrlForMiscDefaultImage()
    { return this.urlForMiscDefaultImage; }

    public String getUrlForVideoDefaultImage()
    { return this.urlForVideoDefaultImage; }

    public void init(long theTaskId, String taskType, boolean excludeOrphan,
    		CollectionAccess theCollectionAccess,
            Map theAdditionalPropertyMap,
            Vector<EntitySearchResult> theResults,
            Vector<MediaSearchResult> orphanMedias,
            InsightWriter theInsightWriter,
            boolean requiresFieldNameFix)
    {
    	this.taskId = theTaskId;
        this.taskType = taskType;
        this.excludeOrphan = excludeOrphan;
    	this.collectionAccess = theCollectionAccess;
    	this.additionalPropertyMap = theAdditionalPropertyMap;
    	this.results = theResults;
    	this.orphanMedias = orphanMedias;
    	this.insightWriter = theInsightWriter;
    	this.requiresFieldNameFix = requiresFieldNameFix;
    	// These pass the values the fields hold at this moment, so URLs set after init do not
    	// reach the CollectionAccess. theCollectionAccess must be non-null.
    	collectionAccess.setUrlForAudioDefaultImage(this.urlForAudioDefaultImage);
		collectionAccess.setUrlForDefaultImage(this.urlForDefaultImage);
		collectionAccess.setUrlForMiscDefaultImage(this.urlForMiscDefaultImage);
		collectionAccess.setUrlForVideoDefaultImage(this.urlForVideoDefaultImage);
		collectionAccess.setNumberOfRetry(getNumberOfRetry());
    }

    public void run()
    {
        // calculate how many result should be handled at a time
        this.numberOfResultsInPart = 0;
        this.numberOfEntitiesDoneForProgress = 0;
        if (this.maxNumberOfThreads <= 0)
        {
            this.maxNumberOfThreads = 1;
            this.logger.debug("run(): " + this.maxNumberOfThreads +
                " was specified for numberOfThread. " +
                    "Adjusted to 1");
        }
        // A fixed pool is created on every run and shut down once all runners are submitted.
        ExecutorService executor = Executors.newFixedThreadPool(this.maxNumberOfThreads);
        this.logger.debug("run(): the number of total results: "
            + this.results.size());
        
        this.numberOfTotalEntities = this.results.size();
        if (this.numberOfTotalEntities > 0)
        {
            // Example: 1050 results with 100 threads gives ceil(10.5) = 11 per part, which is
            // raised to the request size of 100. That starts 11 runners, ten with 100 entities and
            // the last with 50. With 80 results and 100 threads, the else branch puts all 80 in
            // one part.
            if (this.results.size() > this.maxNumberOfThreads)
            {
                double temp = (double) this.results.size() /
                                this.maxNumberOfThreads;
                this.numberOfResultsInPart = (int) Math.ceil(temp);
                if (this.numberOfResultsInPart < this.numberOfEntitiesPerRequest)
                {
                    this.numberOfResultsInPart = this.numberOfEntitiesPerRequest;
                }
            }
            else
            { this.numberOfResultsInPart = this.results.size(); }

        	int startIndex = 0;
            // i is reset to startIndex, which grows by the number of results copied into each
            // part. The loop therefore ends once every result has been placed in exactly one part.
            for (int i=startIndex; i<this.results.size();
                i=startIndex)
            {
                List<EntitySearchResult> partResults = new ArrayList<EntitySearchResult>();
                int j;
                for (j=0; j<this.numberOfResultsInPart &&
                    (startIndex+j) < this.results.size(); j++)
                { partResults.add(this.results.get(startIndex+j)); }
                Object fileName = this.insightWriter.getResource();
                this.logger.debug("Creating an archive file " + fileName +
                    " for total " + this.results.size() +
                        " primary entities. The primary entity started from: " +
                            startIndex);
                startIndex += j;
                ArchiveRunner archiveRunner = new ArchiveRunner();
                archiveRunner.setNumberOfEntitiesPerReuest(numberOfEntitiesPerRequest);
                // Orphan media go only to the runner whose part starts at index 0, so they are
                // handed out once. The boolean argument is true only when the task type is exactly
                // "archiver".
                archiveRunner.init(this.collectionAccess, partResults,
                						i == 0 ? this.orphanMedias : null,
                        additionalPropertyMap, this.insightWriter,
                        this.miscDefaultImage,
                        this.solrServerMediaDAO,
                        "archiver".equals(this.taskType), excludeOrphan, requiresFieldNameFix);

                archiveRunner.setTaskActionListener(this);
                increaseNumberOfArchiveRunner();
                executor.execute(archiveRunner);
                this.logger.debug("archiveData(): thread " + this.numberOfArchiveRunner +
                    " started");
            }
            // Empties the caller's vector after every result has been copied into a part list.
            this.results.clear();
        }
        else
        {
            // With no entity results, a single runner still starts with null results, so the
            // orphan media are still handed to a runner.
            ArchiveRunner archiveRunner = new ArchiveRunner();
            archiveRunner.setNumberOfEntitiesPerReuest(numberOfEntitiesPerRequest);
            archiveRunner.init(this.collectionAccess, null,
							   this.orphanMedias,
							   this.additionalPropertyMap,
							   this.insightWriter,
							   this.miscDefaultImage,
							   this.solrServerMediaDAO,
							   "archiver".equals(this.taskType), excludeOrphan, requiresFieldNameFix);
            archiveRunner.setTaskActionListener(this);
            increaseNumberOfArchiveRunner();
            executor.execute(archiveRunner);
        }
        // Stops new submissions. Runners already submitted keep running.
        executor.shutdown();
        this.logger.debug("archiveData(): archiver is now waiting.");
        // the count is checked under the lock so a notify from the last runner cannot be missed
        synchronized (this)
        {
            // Waits only if a runner is still counted. The single wait() returns on the notify
            // from actionPerformed, or on an interrupt, which is logged.
            if (this.numberOfArchiveRunner > 0)
            {
                try
                { wait(); }
                catch (InterruptedException e)
                {
                 logger.error("run(): message = " + (e != null ? e.getMessage() : ""));
                }
            }
        }
        this.logger.debug("archiveData(): archiver finished waiting.");
    }

    public void setMaxNumberOfThreads(int maxNumberOfThreads)
    { this.maxNumberOfThreads = maxNumberOfThreads; }

    public void setUrlForAudioDefaultImage(String urlForAudioDefaultImage)
    { this.urlForAudioDefaultImage = urlForAudioDefaultImage; }

    public void setUrlForDefaultImage(String urlForDefaultImage)
    { this.urlForDefaultImage = urlForDefaultImage; }

    public void setUrlForMiscDefaultImage(String urlForMiscDefaultImage)
    { this.urlForMiscDefaultImage = urlForMiscDefaultImage; }

    public void setUrlForVideoDefaultImage(String urlForVideoDefaultImage)
    { this.urlForVideoDefaultImage = urlForVideoDefaultImage; }

    protected void increaseNumberOfArchiveRunner()
    {
        synchronized (this)
        { this.numberOfArchiveRunner++; }
    }

    protected void decreaseNumberOfArchiveRunner()
    {
        synchronized (this)
        {
            this.numberOfArchiveRunner--;
            // Each finished runner adds one full part size to the progress figure, which is logged
            // against the total.
            this.numberOfEntitiesDoneForProgress += this.numberOfResultsInPart;
            if (numberOfArchiveRunner >= 0)
            {
            	this.logger.info("... archived " + this.numberOfEntitiesDoneForProgress + " of " + this.numberOfTotalEntities +
            					 " for Task ID " + this.taskId + " ");
            }
        }
    }

	/**
	 * Listener callback: counts one runner down and, once the count reaches zero, wakes run() from
	 * its wait.
	 */
	public void actionPerformed()
	{
	    decreaseNumberOfArchiveRunner();
	    if (this.numberOfArchiveRunner == 0)
	    {
	        synchronized (this)
	        { notify(); }
	    }
	}
	
	public int getNumberOfEntitiesPerRequest() 
	{ return numberOfEntitiesPerRequest; }

	public void setNumberOfEntitiesPerRequest(int numberOfEntitiesPerRequest) 
	{ this.numberOfEntitiesPerRequest = numberOfEntitiesPerRequest; }

	public InsightWriter getInsightWriter() 
	{ return insightWriter; }

	public void setInsightWriter(InsightWriter insightWriter) 
	{ this.insightWriter = insightWriter; }

	public int getNumberOfRetry() {
		return numberOfRetry;
	}

	public void setNumberOfRetry(int numberOfRetry) {
		this.numberOfRetry = numberOfRetry;
	}

	public boolean getMiscDefaultImage() {
		return miscDefaultImage;
	}

	public void setMiscDefaultImage(boolean miscDefaultImage) {
		this.miscDefaultImage = miscDefaultImage;
	}

	public SolrServerMediaDAO getSolrServerMediaDAO() {
		return solrServerMediaDAO;
	}

	public void setSolrServerMediaDAO(SolrServerMediaDAO solrServerMediaDAO) {
		this.solrServerMediaDAO = solrServerMediaDAO;
	}
}
