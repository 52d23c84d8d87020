package com.talrabex.insight.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** An instance of this represents a combination of all the uniquelists
  * across several collections.
  */
public class UniqueListResultCollector extends ResultCollector
{
    /**
     * Keyed by comparable value, so equal values from different collections collapse to one entry.
     * A later value replaces an earlier one with the same key.
     */
    protected Map resultsMap = new HashMap();

    //the number of subContexts (threads)
    protected int numberOfClients = 0;
    protected int relationship;
    protected String comparator;
    protected int threshold;
    protected int fieldType;
    protected boolean thresholdIntact = true;

    public UniqueListResultCollector( int relationship, String comparator, int threshold, int fieldType ) {
        this.relationship = relationship;
        this.comparator = comparator;
        this.threshold = threshold;
        this.fieldType = fieldType;
    }

    /**
     * Add fresh results to this instance.
     * A failed result discards everything collected so far and stops further collection.
     */
    public synchronized void addResult(Vector results, boolean success)
    {
        // After one failed result, every later call is ignored and the map stays empty.
        if(thresholdIntact) {
            if(success) {
                if(results != null && results.size() > 0) {
                    CriterionValue curValue = null;
                    Map lastResults = new HashMap(results.size());
                    UniqueListResult ulr = null;

                    for(int i=0; i < results.size(); i++) {
                        ulr = new UniqueListResult((CriterionValue)results.elementAt(i), fieldType);
                        resultsMap.put(ulr.getComparableValue(), ulr);
                    }
                }
            }
            else {
                // Any failure from any client clears everything gathered so far.
                thresholdIntact = false;
                resultsMap = new HashMap();
            }
        }
    }

    /**
     * Returns the newly combined, sorted results.
     * @return the finished, combined CriterionValues.
     */
    public CriterionValue[] getResults()
    {
        CriterionValue[] results = null;

        // An empty map gives an empty array and leaves the map in place.
        if(resultsMap.isEmpty()) {
            results = new CriterionValue[0];
        }
        else {
            List valuesList = new ArrayList(resultsMap.values());
            //do the final sort...
            Collections.sort(valuesList);

            results = new CriterionValue[valuesList.size()];

            for(int i=0; i < valuesList.size(); i++) {
                results[i] = ((UniqueListResult)valuesList.get(i)).getValue();
            }

            resultsMap = null; //set to null so that we can't add any more values
        }

        return results;
    }//end getResults()

    /**
     * Outputs debug info at the default level
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int info)
    {
        Debug.debugOut("ULRC: "+ msg, info);
    }
}
