/*
 * Fetches a list of unique values for one field of one entity type on its own thread and hands it
 * back to a speed search panel. run gets a client from the collection building manager, passes it
 * to the results controller, queries with the comparator and threshold, closes the client's
 * connections, then calls back. setStillNeeded lets another thread cancel delivery: the flag is
 * checked before the query and again before the callback.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.PersonalCollectionsSearchView;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

public class EntityListGatherer extends Thread
{
	protected ResultsController rc;
	protected SpeedSearchTabPanel speedPanel;
	protected Field field;
	protected String comparator;
	protected int threshold, entityTypeID;
	/**
	 * Starts true, so a started thread delivers its results unless setStillNeeded(false) is called
	 * first.
	 */
	protected boolean stillNeeded = true;
	protected PersonalCollectionsSearchView searchView = null;
	
	public EntityListGatherer(PersonalCollectionsSearchView view, int entityTypeID, ResultsController rc, SpeedSearchTabPanel speedPanelToCallBack, 
			Field field, String comparator, int threshold)
	{
		super("EntityListGatherer");
		searchView = view;
		this.rc = rc;
		this.speedPanel = speedPanelToCallBack;
		this.comparator = comparator;
		this.threshold = threshold;
		this.entityTypeID = entityTypeID;
		this.field = field;
	}
	
	public void setStillNeeded(boolean newStillNeeded)
	{
		stillNeeded = newStillNeeded;
	}
	
	public void run()
	{
		if (stillNeeded)
		{
	        final CriterionValue[] valueList;
			CollectionBuildingManager cbm = searchView.getCollectionParameters().getCollectionBuildingManager();
			CollectionBuildingObject cbo = searchView.getCollectionParameters().getCollectionBuildingObject();
			MedeSmartClient medeSmartClient;
			try 
			{
				medeSmartClient = cbm.getMedeSmartClient(cbo);
			} 
			catch (CollectionBuildingIOException e) 
			{
				// If no client can be obtained, the thread ends without a callback, so the speed
				// panel receives nothing.
				return;
			}
			rc.setISC(medeSmartClient);
			
			debugOut("comparator is: " + comparator);
			// A null comparator and an empty one both end up sending an empty string to the query.
			if (comparator != null && comparator.length() > 0)
			{
				debugOut("About to do the first isc.getUniqueList.");
				valueList = medeSmartClient.getEntityUniqueList(entityTypeID, field, comparator, threshold, rc, rc.getResultsProgressPanel());
			}
			else
			{
				debugOut("About to do the second isc.getUniqueList.");
				valueList = medeSmartClient.getEntityUniqueList(entityTypeID, field, "", threshold, rc, rc.getResultsProgressPanel());
			}
			medeSmartClient.closeConnections();
			
			// Checked again because cancellation may arrive while the query runs; the query still
			// completes, but its results are dropped.
			if (stillNeeded)
			{
				speedPanel.entityListResultsReceived(valueList);
			}
		}
	}
	
    protected static void debugOut(String s) { Debug.debugOut("EntityListGatherer: " + s , 3); } // level3 instead of 2!
    protected static void debugOut(String s, int dl) { Debug.debugOut("EntityListGatherer: " + s , dl); }
}
