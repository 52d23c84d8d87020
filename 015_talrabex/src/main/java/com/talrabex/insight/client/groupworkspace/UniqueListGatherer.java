package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.LinkFieldMapping;

import java.util.Vector;

/**
 *  This thread class is used to fetch the unique values of a field based
 *  on a particular search criteria.
 */
public class UniqueListGatherer extends Thread
{
    protected ResultsController rc;
    protected GroupWindow gw;
    protected FieldMapping fm;
    protected String speedText;
    protected int threshold;
    protected SearchMenuHandler searchMenuHandler;


    // START Debugging stuff

    protected static void debugOut(String toPrint) {
        Debug.debugOut("UniqueListGatherer: " + toPrint, 3);
    }


    protected static void debugOut(String toPrint, int debugLev) {
        Debug.debugOut("UniqueListGatherer: " + toPrint, debugLev);
    }

    // END Debugging stuff

    /**
     *  User group shells passed along to the unique list query; may be null.
     */
    protected Vector userGroupShells = new Vector();

    /**
     *  Set to false when the results are no longer wanted.  It is checked
     *  before the query starts and again before the results are delivered.
     */
    protected boolean stillNeeded = true;


    /**
     *  Constructor for this thread.
     */
    public UniqueListGatherer(ResultsController rc,GroupWindow gw,FieldMapping fm,String speedText,int threshold,SearchMenuHandler searchMenuHandler)
    {
        // Passes null shells, which replace the field's default empty Vector.
        this(rc, gw, fm, speedText, threshold, searchMenuHandler, null);
    }


    public UniqueListGatherer(ResultsController rc, GroupWindow gw, FieldMapping fm, String speedText, int threshold, SearchMenuHandler searchMenuHandler, Vector userGroupShells)
    {
        super("UniqueListGatherer");

        this.rc = rc;
        this.gw = gw;
        this.fm = fm;
        this.speedText = speedText;
        this.threshold = threshold;
        this.searchMenuHandler = searchMenuHandler;
        this.userGroupShells = userGroupShells;
    }


    /**
     *  Sets the stillNeeded field.
     */
    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;
    }


    /**
     *  runs the thread to get the unique list.
     **/
    public void run()
    {
        if (stillNeeded)
        {
        	// Local links are uploaded before a link field is queried so they are included in its
        	// values.
        	if (fm instanceof LinkFieldMapping)
        		InsightConstants.main.uploadLocalLinks();

            boolean isBucketGroup = false;
            if (gw.getGroupAttributes() != null)
            {
                int type = gw.getGroupAttributes().getGroupType();
                // Group type 2 is treated as a bucket group, and that flag is passed to the query.
                if (type == 2)
                    isBucketGroup = true;
            }

            InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
            rc.setISC(isc);

            //start using the speed version if possible
            CriterionValue[] cbValues = null;
            debugOut("speedText is: " +speedText);
            // A non-empty speedText selects the overload that takes it along with the value 3. A
            // null or empty speedText uses the plain overload.
            if(speedText != null && speedText.length() > 0)
            {
                debugOut("About to do the first isc.getUniqueList.");
                cbValues = isc.getUniqueList(fm,rc.getProgressListeners(),
                    3,speedText,threshold,
                    rc, userGroupShells, isBucketGroup);
            }
            else
            {
                debugOut("About to do the second isc.getUniqueList.");
                cbValues = isc.getUniqueList(fm,rc.getProgressListeners(),
                    threshold,rc, userGroupShells, isBucketGroup);
            }

            // Connections are closed before the results are delivered, even when they are no
            // longer wanted.
            isc.closeConnections();

            // stillNeeded is checked again because it can be cleared while the query runs; in that
            // case the results are dropped.
            if(stillNeeded && searchMenuHandler != null)
                searchMenuHandler.uniqueListResultsReceived(cbValues);
        }
    }
}
