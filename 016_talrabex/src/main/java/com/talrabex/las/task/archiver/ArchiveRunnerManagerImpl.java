package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.task.TaskActionListener;
import com.talrabex.las.util.io.InsightWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArchiveRunnerManagerImpl implements ArchiveRunnerManager, TaskActionListener
{
	protected final Log logger = LogFactory.getLog(this.getClass());

	protected int maxNumberOfThreads = 100;
	protected String urlForVideoDefaultImage = null;
	protected String urlForAudioDefaultImage = null;
	protected String urlForMiscDefaultImage = null;
	protected String urlForDefaultImage = null;

	protected int numberOfArchiveRunner = 0;
	protected CollectionAccess collectionAccess = null;
	protected Map additionalPropertyMap = null;
	protected Vector<EntitySearchResult> results = null;
	protected InsightWriter insightWriter = null;
	protected int numberOfEntitiesPerRequest = 100;
	protected int numberOfResultsInPart = 0;
	protected long taskId = 0;
	protected int numberOfEntitiesDoneForProgress = 0;
	protected int numberOfTotalEntities = 0;
	protected int numberOfRetry = 10;


	public int getMaxNumberOfThreads()
	{
		return maxNumberOfThreads;
	}
	
	public String getUrlForAudioDefaultImage()
	{
		return urlForAudioDefaultImage;
	}
	
	public String getUrlForDefaultImage()
	{
		return urlForDefaultImage;
	}
	
	public String getUrlForMiscDefaultImage()
	{
		return urlForMiscDefaultImage;
	}
	
	public String getUrlForVideoDefaultImage()
	{
		return urlForVideoDefaultImage;
	}
	
	public void init(long theTaskId,
							CollectionAccess theCollectionAccess,
							Map theAdditionalPropertyMap,
							Vector<EntitySearchResult> theResults,
							InsightWriter theInsightWriter)
	{
		this.taskId = theTaskId;
		this.collectionAccess = theCollectionAccess;
		this.additionalPropertyMap = theAdditionalPropertyMap;
		this.results = theResults;
		this.insightWriter  = theInsightWriter;


		// Copies the current URL fields, so setters called after init do not reach the
		// CollectionAccess.
		this.collectionAccess.setUrlForAudioDefaultImage(urlForAudioDefaultImage);
		this.collectionAccess.setUrlForDefaultImage(urlForDefaultImage);
		this.collectionAccess.setUrlForMiscDefaultImage(urlForMiscDefaultImage);
		this.collectionAccess.setUrlForVideoDefaultImage(urlForVideoDefaultImage);
		this.collectionAccess.setNumberOfRetry(getNumberOfRetry());
	}
	
	public void run()
	{
		this.numberOfResultsInPart = 0;
		this.numberOfEntitiesDoneForProgress = 0;
		
		// A fixed thread pool needs at least one thread, so zero or negative counts become 1.
		if (maxNumberOfThreads <= 0)
		{
			maxNumberOfThreads = 1;
			logger.debug("run(): " + maxNumberOfThreads + " was specified for numberOfThread. " +
															"Adjusted to 1");
		}
		
		// The pool is shut down once all runners are submitted, so its threads end after the work.
		ExecutorService executor = Executors.newFixedThreadPool(maxNumberOfThreads);
		logger.debug("run(): the number of total results: " + this.results.size());
		
		this.numberOfTotalEntities = this.results.size();
		
		// Part size is ceil(results/threads) but never below the request size, e.g. 1000 results
		// on 100 threads give 10, raised to 100, so only 10 runners start.
		if (this.results.size() > this.maxNumberOfThreads)
		{
			double temp = ((double) this.results.size()) / this.maxNumberOfThreads;
			
			this.numberOfResultsInPart = (int) Math.ceil(temp);

			if (this.numberOfResultsInPart < this.numberOfEntitiesPerRequest)
				this.numberOfResultsInPart = this.numberOfEntitiesPerRequest;
		}			
		else
		{
			// Total result is less than the max thread number, then each thread will only run
			// as few as 1 entity.
			this.numberOfResultsInPart = this.results.size();
		}
		
		//Partition the results into number of thread, each thread will carry out 
		//archiving part of the results
		int startIndex = 0;
		// The loop variable is reset to startIndex, which advances by the number of results copied
		// into each part.
		for (int i = startIndex; i < this.results.size(); i = startIndex)
		{
			List<EntitySearchResult> partResults = new ArrayList<EntitySearchResult>();

			int j = 0;
			for (j = 0; j < numberOfResultsInPart && (startIndex + j) < this.results.size(); j++)
			{
				partResults.add(this.results.get(startIndex + j));
			}

			Object fileName = insightWriter.getResource();
			logger.debug("Creating an archive file " + fileName + " for total " + this.results.size() +
												" primary entities. The primary entity started from: " + startIndex);			
			startIndex = startIndex + j;
			
			ArchiveRunner archiveRunner = new ArchiveRunner();
			archiveRunner.setNumberOfEntitiesPerReuest(this.numberOfEntitiesPerRequest);
			archiveRunner.init(this.collectionAccess, partResults, this.additionalPropertyMap, insightWriter);
			archiveRunner.setTaskActionListener(this);
			// The count is raised before the runner is submitted so a fast runner cannot take it
			// to zero while others are still to start.
			increaseNumberOfArchiveRunner();
			executor.execute(archiveRunner);						
			logger.debug("archiveData(): thread " + numberOfArchiveRunner + " started");			
		}

		executor.shutdown();

		// Safe to clear here because each runner holds its own copy of its part.
		this.results.clear(); //free up some memory, now threads take care of the job
		
		logger.debug("archiveData(): archiver is now waiting.");		
		synchronized(this)
		{
			try
			{
				// wait only while runners are still active
				while (numberOfArchiveRunner > 0)
				{
					this.wait();
				}
			}
			catch (InterruptedException e)
			{
				logger.error("run(): message = " + (e != null ? e.getMessage() : ""));				
			}								
		}
		
		logger.debug("archiveData(): archiver finished waiting.");		
	}

	public void setMaxNumberOfThreads(int maxNumberOfThreads)
	{
		this.maxNumberOfThreads = maxNumberOfThreads;
	}

	public void setUrlForAudioDefaultImage(String urlForAudioDefaultImage)
	{
		this.urlForAudioDefaultImage = urlForAudioDefaultImage;
	}

	public void setUrlForDefaultImage(String urlForDefaultImage)
	{
		this.urlForDefaultImage = urlForDefaultImage;
	}

	public void setUrlForMiscDefaultImage(String urlForMiscDefaultImage)
	{
		this.urlForMiscDefaultImage = urlForMiscDefaultImage;
	}

	public void setUrlForVideoDefaultImage(String urlForVideoDefaultImage)
	{
		this.urlForVideoDefaultImage = urlForVideoDefaultImage;
	}



	/**
	 * Increase the number of ArchiveRunner to keep the track of how many
	 * ArchiveRunner is running / active at a time.
	 */
	protected void increaseNumberOfArchiveRunner()
	{
		synchronized(this)
		{
			numberOfArchiveRunner++;
		}
	}

	/**
	 * Decrease the number of ArchiveRunner to keep the track of how many
	 * ArchiveRunner is running / active at a time.
	 */
	protected void decreaseNumberOfArchiveRunner()
	{
		synchronized(this)
		{
			numberOfArchiveRunner--;
			// Progress adds a full part size per runner, so the last, shorter part can push the
			// count above the total.
			this.numberOfEntitiesDoneForProgress += this.numberOfResultsInPart;
			
			if (numberOfArchiveRunner > 1)
			{	
				logger.info("... archived " + this.numberOfEntitiesDoneForProgress + " of " + 
											this.numberOfTotalEntities + " for Task ID " + this.taskId + " ");
			}
		}
	}

	/**
	 * invoked when a thread finishes its run,
	 * allows the next step to be executed,
	 */
	public void actionPerformed()
	{
		//remove the thread, if all threads have finished, 
		//then notify the waiting thread to continue.
		decreaseNumberOfArchiveRunner();
		
		// The count is read outside the lock, so two runners finishing together may both see zero
		// and both notify; a single waiter makes this harmless.
		if (numberOfArchiveRunner == 0) //no more other ArchiveRunner threads, notify the waiting thread to wake up
		{
			synchronized(this)
			{
				notify();
			}
		}
	}

	public int getNumberOfEntitiesPerRequest()
	{
		return numberOfEntitiesPerRequest;
	}
	
	public void setNumberOfEntitiesPerRequest(int numberOfEntitiesPerRequest)
	{
		this.numberOfEntitiesPerRequest = numberOfEntitiesPerRequest;
	}

	public InsightWriter getInsightWriter()
	{
		return insightWriter;
	}

	public void setInsightWriter(InsightWriter insightWriter)
	{
		this.insightWriter = insightWriter;
	}

	public int getNumberOfRetry() {
		return numberOfRetry;
	}

	public void setNumberOfRetry(int numberOfRetry) {
		this.numberOfRetry = numberOfRetry;
	}

}
