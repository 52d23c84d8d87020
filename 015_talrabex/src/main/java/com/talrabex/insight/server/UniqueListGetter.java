/*
 * Runs on its own thread to fetch one field's list of distinct values from the server: it writes a
 * type-14 request to the connection's object stream, waits for a reply, then reads a success flag,
 * a count and that many CriterionValue objects. The shared UniqueListResultCollector is told of
 * this worker in the constructor, and each return from run calls removeClient exactly once. The
 * client's continueUniqueListRetrieval is polled before sending, after the reply arrives and
 * before each record, so a stop leaves without handing results to the collector.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.links.LinkFieldMapping;

import java.util.Vector;

public class UniqueListGetter extends ThreadedGetter
{

	public FieldMapping fieldMapping;
	public int relationship;
	public String comparator;
	public int threshold;
	public UniqueListResultCollector ulrc;
	public Vector records = new Vector();
	public Vector userGroupShells = null;
	public boolean isGroupTypeCollection = false;

	public UniqueListGetter(FieldMapping fieldMapping, ResultsProgressListener rl,
						    int relationship, String comparator, int threshold, UniqueListResultCollector ulrc,
						    CollectionConnection cc, InsightSmartClient isc, Vector userGroupShells,
						    boolean isGroupTypeCollection)
	{
		this.fieldMapping = fieldMapping;
		this.rpl = rl;
		this.relationship = relationship;
		this.comparator = comparator;
		this.threshold = threshold;
		this.ulrc = ulrc;
		this.cc = cc;
		// Registration happens at construction, so the collector counts this worker before its
		// thread starts.
		this.ulrc.addClient();
		this.isc = isc;
		this.userGroupShells = userGroupShells;
		this.isGroupTypeCollection = isGroupTypeCollection;
	}

	public void run()
	{
		InsightRequest req = null;
		boolean success = true;
		try
		{
			if(!isc.continueUniqueListRetrieval()) { ulrc.removeClient(); return; }

			req = InsightRequest.newRequest(14, cc.tci, isc.getLocalAddress());
			req.addObjectParam("FIELD_MAPPING", fieldMapping);
			// A listener or group info that is absent is sent as group ID -1.
			if((rpl == null) || (rpl.getGroupInfo() == null)) req.addIntegerParam("GROUP_ID", -1);
			else req.addIntegerParam("GROUP_ID", rpl.getGroupInfo().getGroupID());
			req.addIntegerParam("RELATIONSHIP", relationship);
			// The comparator is only sent when relationship is nonzero.
			if(relationship != 0)
				req.addStringParam("COMPARATOR", comparator);
			req.addIntegerParam("THRESHOLD", threshold);

			//setup a parameter to indicate if we should use the search results cache
			boolean useCache = isGroupTypeCollection //only works for grouped collections
				&& rpl != null
				&& rpl.getGroupInfo() != null
				&& rpl.getGroupInfo().getGroupName().equals(cc.tci.getInitialGroupOpen());//makes sure that we're only looking at the open folder
			req.addBooleanParam("USE_CACHE", useCache);

			if(fieldMapping instanceof LinkFieldMapping)
			{
				//add the link-specific params
				req.addCollectionKeyParam(cc.tci.getInstitutionID(), cc.tci.getCollectionID(), cc.tci.getVCID());
				req.addStringParam("CLIENT_LOCAL_IP", isc.getLocalAddress());
				req.addObjectParam("USER_GROUP_SHELLS", userGroupShells);
			}

			cc.oos.writeObject(req);
			cc.oos.flush();

			debugOut("Waiting for data: " + cc.tci.toKeyString(), 3);
			// Reading only starts when this wait returns a positive value; otherwise success stays
			// true and an empty record list is reported.
			if(waitWhileKeepAlive(1) > 0)
			{
				if(rpl != null) rpl.serverContacted(true);

				if(!isc.continueUniqueListRetrieval()) { ulrc.removeClient(); return; }

				success = cc.ois.readBoolean();

				if(success)
				{
					int recordCount = cc.ois.readInt();

					if(rpl != null)
					{
						rpl.setResultCounts(recordCount, recordCount);
					}

	                CriterionValue cv = null;
					for(int i = 0; i < recordCount; i++)
					{
						//check to see if we should continue
						if(!isc.continueUniqueListRetrieval()) { ulrc.removeClient(); return; }

						cv = (CriterionValue)cc.ois.readObject();
						// Null or empty values are read from the stream but not kept.
						if(cv != null && !cv.isEmpty())
							records.addElement(cv);

						if(rpl != null)
						{
							rpl.setResultProgress(i);
						}
					}

					if(rpl != null)
					{
						rpl.resultLoadComplete();
					}
				}
			}
			else
			{
				debugOut("(waitWhileKeepAlive(1) > 0) returned false: " + cc.tci.toKeyString(), 3);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in UniqueListGetter:\n" + InsightUtilities.getStackTrace(e), 2);
			// Records read before the failure are still passed to addResult below, flagged as
			// unsuccessful.
			success = false;
			if(rpl != null)
			{
				rpl.resultLoadFailed();
			}
		}

		//add the results
		ulrc.addResult(records, success);

		debugOut("Calling remove client for " + cc.tci.toKeyString(), 3);
		ulrc.removeClient();
	}
}
