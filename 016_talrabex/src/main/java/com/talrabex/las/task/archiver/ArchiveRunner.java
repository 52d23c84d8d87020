package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.task.TaskActionListener;
import com.talrabex.las.util.io.InsightWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Archives one slice of the search results in batches and signals its listener when done; init and
 * setTaskActionListener must be called before run.
 */
public class ArchiveRunner implements Runnable
{
	protected final Log logger = LogFactory.getLog(this.getClass());
	protected TaskActionListener taskActionListener = null;
	protected CollectionAccess collectionAccess = null;//CollectionAccess object
	protected List<EntitySearchResult> partResults = new ArrayList<EntitySearchResult>();//Part of the entire results
	protected Map map = null;//additional properties passed down from the caller
	protected InsightWriter insightWriter = null; //to write the files
	protected int numberOfEntitiesPerRequest = 100; //each individual request size

	/**
	 * Initialize the instance with required data
	 * @param cAccess CollectionAccess object to interact with Insight or databases
	 * @param partResults result of collection tree, which has been partioned to 
	 * 						to align with the size of threads
	 * @param map additionalProperityMap passed down from the caller
	 * @param insightWriter InsightWriter object to write to disk
	 */
	public void init(CollectionAccess cAccess,
							List<EntitySearchResult> partResults,
							Map map,							
							InsightWriter insightWriter)
	{
		this.collectionAccess = cAccess;
		this.partResults = partResults;
		this.map = map;
		this.insightWriter = insightWriter; 
	}
	
	/**
	 * Main method when the instance is assigned to a thread to run
	 */
	public void run()
	{
		int toIndex = 0;
		try
		{
			while (partResults.size() > 0)
			{
				// Each batch holds at most numberOfEntitiesPerRequest results, e.g. 250 results at
				// 100 give batches of 100, 100 and 50.
				if (numberOfEntitiesPerRequest < partResults.size())
				{
					toIndex = numberOfEntitiesPerRequest;
				}
				else
				{
					toIndex = partResults.size();
				}
				
				// The view is backed by partResults, so clearing it below removes the same
				// elements from partResults and lets the loop advance; the slice is never copied.
				List<EntitySearchResult> dividedPartResults = partResults.subList(0, toIndex);
				
				try
				{
					createXMLForEntities(dividedPartResults);
				}
				catch(Exception e)
				{
					logger.error("Could not create XML for entities. " + e.getMessage());				
				}
				
				dividedPartResults.clear();
				// After the clear the view is empty, so this removes nothing; the shrinking list
				// comes from the clear above.
				this.partResults.removeAll(dividedPartResults);
			}
		}
		catch(Exception e)
		{
    		e.printStackTrace();
		}
		finally
		{
			// Always reached, even after an error, so the manager's runner count drops and its
			// waiting thread can wake.
			this.taskActionListener.actionPerformed();
		}
	}

	/**
	 * This method will create XML record for all entities passed down to it, 
	 * and write them through the InsightWriter.
	 * @param partResults part of entire results list
	 */
	protected void createXMLForEntities(List<EntitySearchResult> partResults) throws Exception
	{
		EntityAccess eAccess = this.collectionAccess.createEntityAccess();
		eAccess.setUrlForAudioDefaultImage(this.collectionAccess.getUrlForAudioDefaultImage());
		eAccess.setUrlForDefaultImage(this.collectionAccess.getUrlForDefaultImage());
		eAccess.setUrlForMiscDefaultImage(this.collectionAccess.getUrlForMiscDefaultImage());
		eAccess.setUrlForVideoDefaultImage(this.collectionAccess.getUrlForVideoDefaultImage());
		List<Entity> allFullEntitiesList = eAccess.getFullEntitiesList(partResults);
		
		if (allFullEntitiesList != null)
		{
			for (int k = 0; k < partResults.size(); k++)
			{
				EntitySearchResult result = partResults.get(k);
				
				if (result != null)
				{
					// Get Full entity list only contains one element for one prime entity
					List<Entity> fullEntitiesForOnePrimeEntityList = new ArrayList<Entity>();
					
					// Full entities are matched to results by position; a result with no full
					// entity at the same index is skipped.
					if (k < allFullEntitiesList.size())
					{
						Entity fullEntitiesForOnePrimeEntity = allFullEntitiesList.get(k);
						
						if (fullEntitiesForOnePrimeEntity != null)
						{
							fullEntitiesForOnePrimeEntityList.add(fullEntitiesForOnePrimeEntity);
							// The item id uses the caller's "uniqueCollectionId" property, while
							// the file name uses the result's VCID.
							String itemId = result.getInstitutionID() + "-" + result.getCollectionID() + "-" + map.get("uniqueCollectionId") + "-" + result.getEntityID();
							String xmlStr = eAccess.createXMLForEntitySearchResult(result, fullEntitiesForOnePrimeEntityList, map, itemId);
			
							if (xmlStr != null)
							{	
								//put this xml to the output
								String entityXMLFileName = result.getInstitutionID() + "-" + result.getCollectionID() + 
										"-" + result.getVCID() + "-" + result.getEntityID() + ".xml";
		
								this.insightWriter.write(xmlStr, entityXMLFileName);
							}
						}
					}
				}
			}
			
			allFullEntitiesList.clear();
			eAccess = null;
		}
	}

	/**
	 * To set a TaskActionListener so it can be notified the process being finished
	 * @param listener TaskActionListener
	 */
	public void setTaskActionListener(TaskActionListener listener)
	{
		this.taskActionListener = listener;
	}
	
	/**
	 * To get the TaskActionListener so it can be used to notify the process being finished
	 * @return TaskActionListener
	 */
	public TaskActionListener getArchiveListener()
	{
		return this.taskActionListener;
	}

	public int getNumberOfEntitiesPerRequest()
	{
		return numberOfEntitiesPerRequest;
	}
	
	public void setNumberOfEntitiesPerReuest(int numberOfEntities)
	{
		this.numberOfEntitiesPerRequest = numberOfEntities;
	}

}
