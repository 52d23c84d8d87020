package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

/**
** This is a kind of "Plug-In Thread" that is passed in to SpeedSearchTabPanels so they have a way
** to make Entity list data-gatherer threads out of the Inscribe code.  It does just the minimal
** amounts of work for its job, and that is why it is so simple.
*/
public class EntityListGatherer extends Thread
{
	/** The ResultsController that is associated with this data-gatherer. */
	protected ResultsController rc;
	/** The SpeedSearchTabPanel associated with this data-gatherer. */
	protected SpeedSearchTabPanel speedPanel;
	/** The entityTypeID we are searching for. */
	protected int entityTypeID;
	/** The Field we are searching for. */
	protected Field field;
	/** The String that will be used to filter down the return results. */
	protected String comparator;
	/** The threshold passed on to the search. */
	protected int threshold;
	/**
	** Can be set so a data-gatherer that cares about this setting will know how to act.
	*/
	protected boolean validate = false;

	/** Tells whether the thread is still needed. */
    protected boolean stillNeeded = true;

	/**
	** The EntityListGatherer Constructor.
	**
	** @param entityTypeID  Search for an Entity with this Type ID number.
	** @param rc            A ResultsController to be associated with this data-gatherer.
	** @param speedPanel    The SpeedSearchTabPanel associated with this EntityType.
	** @param field         Search for this Field in the above entityTypeID.
	** @param comparator    Search for a string value matching this comparator string.
	** @param threshold     The threshold passed on to the search.
	** @param validate      Passed back to the SpeedSearchTabPanel along with the results.
	*/
	public EntityListGatherer(int entityTypeID, ResultsController rc, SpeedSearchTabPanel speedPanel,
	        Field field, String comparator, int threshold, boolean validate)
	{
		super("EntityListGatherer");

        this.rc = rc;
        this.speedPanel = speedPanel;
        this.comparator = comparator;
        this.threshold = threshold;
        this.entityTypeID = entityTypeID;
        this.field = field;
        this.validate = validate;
	}

    /**
    ** Signals this object that it is no longer needed and thus any results it returns should be
    ** ignored.
    */
    public void setStillNeeded(boolean s)
    {
        stillNeeded = s;
    }

    /**
     * The stillNeeded flag is checked once before the search and again before delivery. A gatherer
     * cancelled while the search is running still performs the search, but its results are
     * dropped.
     */
    public void run()
    {
        if (stillNeeded)
        {
	        // Connect to the Mede collection
	        MedeSmartClient isc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

	        // The results controller gets the client before the search starts, so it can work with
	        // that connection while the search is in progress.
	        rc.setISC(isc);

	        CriterionValue sortedUniques[] = null;

	        debugOut("comparator is: " + comparator);

	        // A null or empty comparator leads to an unfiltered search with an empty string. The
	        // untouched comparator, possibly null, is still the one handed back to the panel.
	        if((comparator != null) && (comparator.length() > 0))
	        {
	            debugOut("About to do the first isc.getUniqueList.");

	            sortedUniques = isc.getEntityUniqueList(entityTypeID, field, comparator,
	                    threshold, rc, rc.getResultsProgressPanel());
	        }
	        else
	        {
	            debugOut("About to do the second isc.getUniqueList.");

	             sortedUniques = isc.getEntityUniqueList(entityTypeID, field, "", threshold, rc,
	                    rc.getResultsProgressPanel());
	        }

			// Connections are closed before the panel is called back. If the search throws an
			// exception, this line is never reached and the panel receives nothing.
			isc.closeConnections();

			if (stillNeeded)
			{
				speedPanel.entityListResultsReceived(sortedUniques, comparator, validate);
			}
        }
    }

    ////////////////
    // BEGIN DEBUG /////////////////////////////////
    ////////////////

    /**
    ** Prints a debug message at the default level of this class.
    *
    * @param debugMessage  The debug message to be printed.
    */
    protected static void debugOut (String debugMessage)
    {
        Debug.debugOut("EntityListGatherer: " + debugMessage, Debug.HIGH);
    }

    /**
    ** Prints a debug message at the given level.
    *
    * @param debugMessage  The debug message to be printed.
    * @param msgLevel      The debug level of this debug message.
    */
    protected static void debugOut (String debugMessage, int msgLevel)
    {
        Debug.debugOut("EntityListGatherer: " + debugMessage, msgLevel);
    }

    ////////////////
    // END DEBUG ///////////////////////////////////
    ////////////////
}
