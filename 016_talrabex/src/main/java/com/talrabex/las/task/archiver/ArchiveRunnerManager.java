/*
 * Declares a manager that receives a task's search results, collection access, property map and
 * writer in init, then archives them in run, with settings for thread count, batch size, default
 * image URLs and writer.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.util.io.InsightWriter;

import java.util.Map;
import java.util.Vector;

public interface ArchiveRunnerManager
{
	/**
	 * ArchiveRunnerManagerImpl copies the stored default image URLs into theCollectionAccess here,
	 * so set them before calling init.
	 */
	public void init(	long theTaskId, 
	CollectionAccess theCollectionAccess, 
	Map theAdditionalPropertyMap, 
	Vector<EntitySearchResult> theResults,
	InsightWriter theInsightWriter);
	
	/**
	 * ArchiveRunnerManagerImpl blocks here until every runner it started reports back, and it
	 * empties theResults.
	 */
	public void run();
	
	public int getMaxNumberOfThreads();
	/**
	 * ArchiveRunnerManagerImpl raises zero or negative to one thread when run starts.
	 */
	public void setMaxNumberOfThreads(int maxNumberOfThreads);
	
	public int getNumberOfEntitiesPerRequest();
	public void setNumberOfEntitiesPerRequest(int numberOfEntitiesPerRequest);


	public String getUrlForVideoDefaultImage();
	public void setUrlForVideoDefaultImage(String urlForVideoDefaultImage);

	public String getUrlForAudioDefaultImage();
	public void setUrlForAudioDefaultImage(String urlForAudioDefaultImage);

	public String getUrlForMiscDefaultImage();
	public void setUrlForMiscDefaultImage(String urlForMiscDefaultImage);

	public String getUrlForDefaultImage();
	public void setUrlForDefaultImage(String urlForDefaultImage);
		
	public InsightWriter getInsightWriter();
	public void setInsightWriter(InsightWriter insightWriter);
}
