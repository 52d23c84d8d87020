package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;

/**
* Gathers a list of values for a particular field thru the personal collection manager.
*/
public class ValueListGatherer extends Thread
{
	protected PCResultsController rc;
	protected SpeedSearchTabPanel speedPanel;
	protected FieldMapping field;
	protected String comparator;
	protected int threshold;
	protected boolean stillNeeded = true;
	protected PersonalCollectionManager pcManager;

	/**
	* Creates, but does not start the thread for retreiving the valuelist from the search engine.
	*/
	public ValueListGatherer(PCResultsController rc, SpeedSearchTabPanel speedPanel, FieldMapping field, String speedText, int threshold, PersonalCollectionManager manager)
	{
		super("ValueListGatherer");
		this.rc = rc;
		this.speedPanel = speedPanel;
		this.comparator = speedText;
		this.threshold = threshold;
		this.field = field;
		this.pcManager = manager;
	}

	/**
	* Controls whether or not the result will be processed or ignored.
	*/
	public void setStillNeeded( boolean needed )
	{
		stillNeeded = needed;
	}

	/**
	* Fires off the request and passes the resulting valueList to the speed panel.
	*/
	public void run()
	{
		// Checked before the request so a cancelled gatherer does no work. It is checked again
		// after the request because the request may take a while.
		if ( stillNeeded )
		{
			CriterionValue[] results = null;
			debugOut("comparator is: " + comparator);
			if ( comparator != null && comparator.length() > 0 )
			{
				debugOut("About to do the first isc.getUniqueList.");
				debugOut("field mapping "+ field);
				debugOut("comparator  " + comparator);
				debugOut("threshold  " + threshold);
				results = pcManager.getUniqueList( field, comparator, threshold, rc.getResultsProgressPanel(), rc );
				// This assumes getUniqueList returned a non-null array. A null result would throw
				// here but not in the empty-comparator branch.
				debugOut("results " +  results.length);
			}
			else
			{
				debugOut("About to do the second isc.getUniqueList.");
				// A null or empty comparator is always sent as "", so the manager never receives
				// null.
				results = pcManager.getUniqueList( field, "", threshold, rc.getResultsProgressPanel(), rc );
			}

			//if we're still needed (the speed panel hasn't been cancelled in the meantime)
			//then let the speed panel know we're done.
			if ( stillNeeded )
				speedPanel.entityListResultsReceived( results );
		}
	}

	protected static void debugOut(String output)
	{
		Debug.debugOut(("ValueListGatherer: " + output), Debug.HIGH);
	}
	protected static void debugOut(String output, int debugLevel)
	{
		Debug.debugOut(("ValueListGatherer: " + output), debugLevel);
	}

}
