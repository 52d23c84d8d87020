/*
 * Fetches the list of unique values for one field on its own thread and hands them to the
 * speed-search panel. The constructor captures everything the fetch needs, and run() calls the
 * collection manager's getUniqueList, which is also given the controller's progress panel and the
 * controller itself. A caller that no longer wants the answer calls setStillNeeded(false). That
 * flag is checked before the fetch starts and again before delivery, so a result that arrives late
 * is dropped instead of reaching the panel.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;

public class ValueListGatherer extends Thread
{

	protected PCResultsController rc;
	protected SpeedSearchTabPanel speedPanel;
	protected FieldMapping field;
	protected String comparator;
	protected int threshold;
	/**
	 * Starts true, and only setStillNeeded changes it; once it is false, run() skips the fetch, or
	 * drops the result it already has.
	 */
	protected boolean stillNeeded = true;
	protected PersonalCollectionManager pcManager;

	public ValueListGatherer(PCResultsController rc, SpeedSearchTabPanel speedPanel, FieldMapping fm, String comparator, int threshold, PersonalCollectionManager pcManager)
	{
		super("ValueListGatherer");
		this.rc = rc;
		this.speedPanel = speedPanel;
		this.comparator = comparator;
		this.threshold = threshold;
		this.field = fm;
		this.pcManager = pcManager;
	}
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}

	public void run()
	{
		CriterionValue [] results;
		if (stillNeeded)
		{
			debugOut("comparator is: " + comparator);

			if (comparator != null &&
					comparator.length() > 0)
			{
                debugOut("About to do the first isc.getUniqueList.");
                debugOut("field mapping " + field);
                debugOut("comparator  " + comparator);
				debugOut("threshold  " + threshold);
				results = pcManager.getUniqueList(field, comparator,
															threshold, rc.getResultsProgressPanel(), rc);
				debugOut("results " + results.length);
			}
			else
			{
                debugOut("About to do the second isc.getUniqueList.");
				// When the comparator is null or empty, an empty string is sent in its place, so
				// the manager never receives a null comparator.
				results = pcManager.getUniqueList(field, "",
															threshold, rc.getResultsProgressPanel(), rc);
			}
			// The fetch may take a while, so the flag is checked again here; a cancel that comes
			// in during the fetch still keeps the results from reaching the panel.
			if (stillNeeded)
			{
				speedPanel.entityListResultsReceived(results);
			}
		}

	}

	protected static void debugOut(String msg)
	{
	    Debug.debugOut("ValueListGatherer: " + msg, 3);
	}
	protected static void debugOut(String msg, int level)
	{
	    Debug.debugOut("ValueListGatherer: " + msg, level);
	}
}
