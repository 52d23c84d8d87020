package com.talrabex.insight.server;

import com.talrabex.insight.server.links.LinkFieldMapping;

import java.util.Vector;

//used to fetch a uniquelist array for one collection that can be used by ULRC
//to compute a uniquelist result for a virtual collection
public class UniqueListGetter extends ThreadedGetter
{
    //field whose unique values are retrieved
    public FieldMapping fieldMapping;
    public int relationship;
    public String comparator;
    public int threshold;
    public UniqueListResultCollector ulrc;
    public Vector records = new Vector();

    public Vector userGroupShells = null;

    public boolean isGroupTypeCollection = false;

    public UniqueListGetter(FieldMapping fieldMapping, ResultsProgressListener rpl,
                            int relationship, String comparator, int threshold,
                            UniqueListResultCollector ulrc, CollectionConnection cc,
                            InsightSmartClient isc, Vector userGroupShells,
                            boolean isGroupTypeCollection)
    {
        this.fieldMapping = fieldMapping;
        this.rpl = rpl;
        this.relationship = relationship;
        this.comparator = comparator;
        this.threshold = threshold;
        this.ulrc = ulrc;
        this.cc = cc;
        // Registers this getter with the collector. Every path through run() calls removeClient()
        // exactly once to balance this call.
        this.ulrc.addClient();
        this.isc = isc;
        this.userGroupShells = userGroupShells;
        this.isGroupTypeCollection = isGroupTypeCollection;
    }

    /**
     * Requests the unique list from the server and hands it to the collector.
     */
    public void run()
    {
        boolean success = true;

        try {
            // Stopping early skips addResult(), so this collection adds nothing to the collector,
            // not even a failure.
            if(!isc.continueUniqueListRetrieval()) {
                ulrc.removeClient();
                return;
            }
            InsightRequest request = InsightRequest.newRequest(14, cc.tci, isc.getLocalAddress());
            request.addObjectParam("FIELD_MAPPING", fieldMapping);

            // guard against missing group info
            if(rpl != null && rpl.getGroupInfo() != null) {
                request.addIntegerParam("GROUP_ID", rpl.getGroupInfo().getGroupID());
            } else {
                // -1 is sent when there is no listener or it has no group info.
                request.addIntegerParam("GROUP_ID", -1);
            }
            request.addIntegerParam("RELATIONSHIP", relationship);
            if( relationship != FieldCriterion.NO_RELATIONSHIP ) {
                // The comparator is sent only when a relationship is set.
                request.addStringParam( "COMPARATOR", comparator );
            }
            request.addIntegerParam("THRESHOLD", threshold);
            //use the cache only for the initial group of a group-type collection
            request.addBooleanParam("USE_CACHE", (isGroupTypeCollection && (rpl != null && rpl.getGroupInfo() != null)) && rpl.getGroupInfo().getGroupName().equals(cc.tci.getInitialGroupOpen()));
            //for link fields, also send the collection info so we can
            //censor current link object based on I&A privileges
            if( fieldMapping instanceof LinkFieldMapping ) {
                request.addCollectionKeyParam( cc.tci.getInstitutionID(), cc.tci.getCollectionID(), cc.tci.getVCID() );
                request.addStringParam("CLIENT_LOCAL_IP", isc.getLocalAddress());
                request.addObjectParam("USER_GROUP_SHELLS", userGroupShells);
            }

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data: "+ cc.tci.toKeyString(), 3);
            // The reply is read only on a positive return. Otherwise success stays true and an
            // empty list is reported.
            if(waitWhileKeepAlive(1) > 0) {
                if(rpl != null) {
                    rpl.serverContacted(true);
                }

                //first check to see if we should continue
                if(!isc.continueUniqueListRetrieval()) {
                    ulrc.removeClient();
                    return;
                }
                // The reads must match the reply's order on the stream: a success flag, then a
                // count, then that many values.
                success = cc.ois.readBoolean();
                if(success) {
                    //get the number of results
                    int size = cc.ois.readInt();

                    if(rpl != null) {
                        rpl.setResultCounts(size, size);
                    }

                    Object obj = null;

                    for( int i=0; i<size; i++ ) {
                        //make sure we should continue
                        if(!isc.continueUniqueListRetrieval()) {
                            ulrc.removeClient();
                            return;
                        }
                        //read in criterion value object from collection connection
                        CriterionValue value = (CriterionValue)cc.ois.readObject();
                        // Null and empty values are dropped but still count toward progress.
                        // Progress is reported by index, so the last value sent before completion
                        // is size-1.
                        if( value != null && !value.isEmpty() ) {
                            records.addElement(value);
                        }
                        if(rpl != null) {
                            rpl.setResultProgress(i);
                        }
                    }

                    if(rpl != null) {
                        rpl.resultLoadComplete();
                    }
                }
            }
            else {
                debugOut("(waitWhileKeepAlive(1) > 0) returned false: "+ cc.tci.toKeyString(), 3);
            }
        }
        catch (Exception e) {
            debugOut("Exception in UniqueListGetter:\n"+ InsightUtilities.getStackTrace(e), 2);
            // A failure here makes the collector discard every collection's results, not only this
            // one's.
            success = false;
            if(rpl != null) {
                rpl.resultLoadFailed();
            }
        }

        //add the results to the ULRC
        ulrc.addResult(records, success);

        debugOut("Calling remove client for "+ cc.tci.toKeyString(), 3);
        //let the ULRC know we're done...
        ulrc.removeClient();
    }
}
