package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsProgressListener;

/**
 * Collects result progress for one group. Only the counts and the group info can be read back, and
 * the load and contact flags are never exposed.
 */
public class GatewayResultsProgressListener
    implements ResultsProgressListener
{
    private GroupInformation groupInfo = null;
    //These get set but are never read.
    private boolean resultLoadComplete = false;
    private boolean resultLoadFailed = false;
    private boolean serverContacted = false;

    private int totalHitCount = 0;
    private int actualCount = 0;


    /**
     * Unused private constructor; instances are created only through the GroupInformation
     * constructor.
     */
    private GatewayResultsProgressListener()
    {
    }

    /**
     * Class constructor.
     * @param groupInfo GroupInformation associated with this listener.
     */
    public GatewayResultsProgressListener(GroupInformation groupInfo)
    {
        this.groupInfo = groupInfo;
    }

    /** Does nothing. */
    public void findingPage()
    {
    	;
    }

    /** Returns the group info associated with this listener. */
    public GroupInformation getGroupInfo()
    {
        return groupInfo;
    }

    /** Sets resultLoadComplete to true. */
    public void resultLoadComplete()
    {
    	resultLoadComplete = true;
    }

    /** Sets resultLoadFailed to true. */
    public void resultLoadFailed()
    {
    	resultLoadFailed = true;
    }

    /** Sets serverContacted to true. */
    public void serverContacted(boolean successFlag)
    {
    	// successFlag is ignored, so the flag becomes true whether or not contact succeeded.
    	serverContacted = true;
    }

    /** Sets this object's total and actual hit count data members. */
    public void setResultCounts(int total, int actual)
    {
    	// The total can exceed the actual count, for example total 500 matches with actual 100
    	// items present.
    	totalHitCount = total;
    	actualCount = actual;
    }

    /** Does nothing. */
    public void setResultProgress(int percentageProgress)
    {
    	;
    }

    /** Returns actual count of items present in the result. */
    public int getActualCount()
    {
    	return actualCount;
    }

    /** Returns the total count of items which actually matched the query. */
    public int getTotalHitCount()
    {
    	return totalHitCount;
    }
}
