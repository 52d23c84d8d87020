/*
 * Runs entity searches for a personal collection and stores their state in the shared
 * CollectionParameters. The view listens to its own EntitySearchController. executeSearch records
 * the query in both this view and params, then starts a search on page 0. When results arrive,
 * receiveResults fetches every matching entity key into params and clears the selected entity
 * list. The entity type comes from the constructor, and buildEntitySearchQuery retries it lazily
 * if the constructor failed.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.EntitySearchController;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.util.List;
import java.util.Vector;

public class PersonalCollectionsSearchView implements SearchListener
{	
	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int level) { Debug.debugOut("PersonalCollectionsSearchView: " + s, level); }

	protected CollectionParameters params = null;

	protected EntityType				entityType			= null;
	protected EntitySearchQuery 		entitySearchQuery	= null;
	
	public EntitySearchController 		entitySearchController;
	
	/**
	 * This is true when the query has no criteria, as set by rerunSearch's first call or by
	 * executeFindAllSearch. It is passed back into executeSearch on reruns.
	 */
	protected boolean findAllQuery = false;
	

	public PersonalCollectionsSearchView(CollectionParameters params)
	{
		this.params = params;
		entitySearchController = new EntitySearchController();
		entitySearchController.addSearchListener(this);
		// If this fails, entityType stays null, and buildEntitySearchQuery tries again later.
		try {
			entityType = params.getCollectionBuildingManager().getPersonalCollectionEntityType(
							params.getCollectionBuildingObject());
		} catch (Exception e) {}
	}
	
    public void rerunSearch() 
    {
        // On the first call there is no query yet, so a criteria-less find-all query is built. If
        // the entity type still cannot be found, the query is null and executeSearch returns
        // without searching.
        if (entitySearchQuery == null) {
        	entitySearchQuery = buildEntitySearchQuery(null);
        	findAllQuery = true;
        } else {
			// Add the caption fields for updates
			List thumbnailFields = params.getCollectionBuildingObject().getThumbnailFields();
			List sortFields = params.getCollectionBuildingObject().getSortFields();
			entitySearchQuery.setCaptionFields(params.getCollectionBuildingManager().getFields(entityType, thumbnailFields));
			entitySearchQuery.setSortFields(params.getCollectionBuildingManager().getFields(entityType, sortFields));
		}
    	executeSearch(findAllQuery, entitySearchQuery);
    }
    
    public void setRecordsFoundLabel(String text) {}
    	
    public void getAllEntityKeys(EntitySearchQuery entitySearchQuery)
    {
    	MedeSmartClient msc = null;
    	try {
			msc = params.getCollectionBuildingManager().getMedeSmartClient(params.getCollectionBuildingObject());			
		} catch (Exception e) {}
		
    	// This fetches the complete key list for the query, not just one page, and params stores
    	// it as all search entities.
    	Vector allResults = msc.getAllEntityKeys(entitySearchQuery, false);    	
    	msc.closeConnections();
		params.setAllSearchEntities(allResults);
    }
	
	public void searchStarted(Object notifier)
	{
		debugOut("Searching ...");
	}
	
	public void searchFinished(Object notifier)
	{
		debugOut("SEARCH VIEW assemble results");
	}
	
	public void receiveResults(Object[] results, int totalResults, Object notifier)
	{
		debugOut("SEARCH VIEW received results, doing all entity keys");
		getAllEntityKeys(entitySearchQuery);
		// A total of exactly 1 picks the singular label. Any other total, including 0, picks the
		// plural label. The text is only written to debug output.
		String resultsText = 
			(totalResults == 1) ? MedeResources.SEARCH_TAB_SEARCH_RECORDS_FOUND_LABEL : MedeResources.SEARCH_TAB_SEARCH_RECORDS_FOUND_LABEL_PL;
		debugOut(totalResults + " " + resultsText);	
			
		// Each new result set starts with nothing selected.
		if (params.getSelectedEntityList() != null) {
			 params.getSelectedEntityList().clearSelection();
		}
		
	}
	
	public void setEntitySearchQuery(EntitySearchQuery entitySearchQuery)
	{
		debugOut("search view setting entity search query");
		this.entitySearchQuery = entitySearchQuery;
	}
	
	protected void flashMessages(String[] messages)
	{
	}
	
	protected void stopFlashingMessages()
	{
	}
	
    public void executeSearch(boolean findAll, EntitySearchQuery searchQuery)
    {
    	entitySearchQuery = searchQuery;
    	findAllQuery = findAll;
    	// params is updated before the null check, so a null query is also stored in params.
    	params.setEntitySearchQuery(entitySearchQuery);

    	if (entitySearchQuery == null) {
			return;
		}

	    entitySearchController.setSearchQuery(entitySearchQuery);
	    // The search starts at page 0. The full key list is fetched separately once results
	    // arrive.
	    entitySearchController.setPage(0, 50);
	    entitySearchController.addSearchListener(this);
	    entitySearchController.startSearch(params.getCollectionBuildingObject());
	        
    }
    
    public void executeFindAllSearch()
    {
    	// With no criteria, only the collection ID and the entity type limit this search.
    	entitySearchQuery = buildEntitySearchQuery(null);
    	executeSearch(true, entitySearchQuery);
    }    
	
    /**
     * Creates a new entity search query from the given criteria.
     */
	public EntitySearchQuery buildEntitySearchQuery(Vector criterionList)
	{
		EntitySearchQuery entitySearchQuery = new EntitySearchQuery();
		entitySearchQuery.setUniqueCollectionID(params.getCollectionBuildingObject().getUniqueCollectionID());

		// Only FieldCriterion elements become criteria, and any other element type is skipped. A
		// null or empty list gives a query with no field criteria.
		if (criterionList != null && criterionList.size() > 0) {
		    for (int i = 0; i < criterionList.size(); i++) {
                if (criterionList.get(i) instanceof FieldCriterion) {
    				FieldCriterion fieldCriterion = (FieldCriterion) criterionList.get(i);
                    entitySearchQuery.addFieldCriterion(fieldCriterion);
                }
            }
        }

		// This retries the entity type lookup that the constructor may have failed. A failure is
		// logged with its stack trace.
		if (entityType == null) {
			CollectionBuildingObject cbo = params.getCollectionBuildingObject();
			CollectionBuildingManager cbm = params.getCollectionBuildingManager();
			try {
				entityType = cbm.getPersonalCollectionEntityType(cbo);
			} catch (Exception e) {
				debugOut("Failed getting entityType\n" + InsightUtilities.getStackTrace(e));
			}
		}

		// Without an entity type no query can be built. The null return makes executeSearch skip
		// the search.
		if (entityType == null) {
			return null;
		}

		entitySearchQuery.setEntityTypeID(entityType.getEntityTypeID());

		// Add the caption fields for updates
		List thumbnailFields = params.getCollectionBuildingObject().getThumbnailFields();
		List sortFields = params.getCollectionBuildingObject().getSortFields();
		// The manager resolves the caption fields from the thumbnail list and the sort fields from
		// the sort list, both against the entity type.
		entitySearchQuery.setCaptionFields(params.getCollectionBuildingManager().getFields(entityType, thumbnailFields));
		entitySearchQuery.setSortFields(params.getCollectionBuildingManager().getFields(entityType, sortFields));

		return entitySearchQuery;
	}

	public CollectionParameters getCollectionParameters()
	{
		return (params);
	}

}
