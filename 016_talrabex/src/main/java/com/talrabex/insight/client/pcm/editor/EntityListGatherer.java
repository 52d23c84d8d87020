/*
 * A background thread that fetches the unique values of one field for one entity type and hands
 * them to a speed search panel. run gets a MedeSmartClient and gives it to the results controller.
 * It queries with the speed text, or with an empty string when there is none, then closes the
 * client's connections and delivers the results. setStillNeeded(false) cancels the work. Set
 * before run starts, it skips the whole fetch; set during the query, it stops the results from
 * being delivered.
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

//FIXME Figure out what to do with exceptions

public class EntityListGatherer extends Thread
{
    protected ResultsController rc;
    protected SpeedSearchTabPanel speedPanel;
    protected Field field;
    protected String comparator;
    protected int threshold;
    protected int entityTypeID;
    /**
     * True until a caller cancels through setStillNeeded.
     */
    protected boolean stillNeeded = true;
    protected PersonalCollectionsSearchView searchView = null;


    public EntityListGatherer(
    	PersonalCollectionsSearchView searchView,
    	int entityTypeID,
    	ResultsController rc,
    	SpeedSearchTabPanel speedPanel,
    	Field field,
    	String speedText,
    	int threshold)
    {
    	super("EntityListGatherer");
        this.searchView = searchView;
    	this.rc = rc;
    	this.speedPanel = speedPanel;
    	// The speed search text is the comparator sent to the query.
    	this.comparator = speedText;
    	this.threshold = threshold;
    	this.entityTypeID = entityTypeID;
    	this.field = field;
    }

    public void setStillNeeded(boolean needed)
    {
    	stillNeeded = needed;
    }

    public void run()
    {
    	if (stillNeeded)
    	{
    	    CollectionBuildingManager cbm = searchView.getCollectionParameters().getCollectionBuildingManager();
            CollectionBuildingObject cbo = searchView.getCollectionParameters().getCollectionBuildingObject();
            MedeSmartClient isc;
            try
            {
                isc = cbm.getMedeSmartClient(cbo);
            }
    	    catch (CollectionBuildingIOException e)
    	    {
    	        // If no client can be had, the thread ends and the speed panel is never called.
    	        return;
    	    }

    		CriterionValue[] results = null;

    		rc.setISC( isc );

            this.debugOut( "comparator is: "+comparator );
            // Null and empty text both query with an empty string.
            if (comparator != null && comparator.length() > 0)
            {
            	this.debugOut( "About to do the first isc.getUniqueList." );
        		results = isc.getEntityUniqueList( entityTypeID, field, comparator, threshold, rc, rc.getResultsProgressPanel() );
            }
            else
            {
            	this.debugOut("About to do the second isc.getUniqueList.");
                results = isc.getEntityUniqueList(entityTypeID, field, "", threshold, rc, rc.getResultsProgressPanel());
            }

            // Connections are closed before results are handed on, even when they are then
            // dropped.
            isc.closeConnections();

            if ( stillNeeded )
        	    speedPanel.entityListResultsReceived(results);
        }
    }

    /**
     * Defaults to Debug.HIGH, unlike the MEDIUM default used by the editor panels.
     */
    protected static void debugOut(String output)
    {
    	Debug.debugOut("EntityListGatherer: "+output, Debug.HIGH);
    }

    protected static void debugOut(String output, int level)
    {
    	Debug.debugOut("EntityListGatherer: "+output, level);
    }
}
