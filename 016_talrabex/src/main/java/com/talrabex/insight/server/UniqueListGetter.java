/*
 * Runs on its own thread to ask the server over the connection's object streams for the distinct
 * values of one field, then passes the non-empty values it reads to a shared
 * UniqueListResultCollector. The constructor registers with the collector through addClient, and
 * run reports its records through addResult before calling removeClient. The request is written
 * before any reply is read, and the reply must be read in the order the server writes it. A
 * ResultsProgressListener, when present, supplies the group and receives contact, count, progress
 * and completion or failure events.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.links.LinkFieldMapping;

import java.util.Vector;

public class UniqueListGetter extends ThreadedGetter {

	public FieldMapping fieldMapping;
	public int relationship;
	public String comparator;
	public int threshold;
	public UniqueListResultCollector ulrc;
	public Vector records = new Vector();
	public Vector userGroupShells = null;
	public boolean isGroupTypeCollection = false;

	public UniqueListGetter(FieldMapping fieldMapping, ResultsProgressListener rpl, int relationship, String comparator, int threshold, UniqueListResultCollector ulrc, CollectionConnection cc, InsightSmartClient isc, Vector userGroupShells, boolean isGroupTypeCollection) {
		this.fieldMapping = fieldMapping;
		this.rpl = rpl;
		this.relationship = relationship;
		this.comparator = comparator;
		this.threshold = threshold;
		this.ulrc = ulrc;
		this.cc = cc;
		// Registers this getter with the collector as soon as it is built, before run starts; the
		// matching removeClient call comes after run's addResult.
		ulrc.addClient();
		this.isc = isc;
		this.userGroupShells = userGroupShells;
		this.isGroupTypeCollection = isGroupTypeCollection;
	}

	public void run() {
		boolean foundSome = true;

		try {
			if (!isc.continueUniqueListRetrieval())
				return;
			// request type 14: unique value list for a field
			InsightRequest request = InsightRequest.newRequest(14, cc.tci, isc.getLocalAddress());
			request.addObjectParam("FIELD_MAPPING", fieldMapping);
			if((rpl != null) && (rpl.getGroupInfo() != null)) {
				request.addIntegerParam("GROUP_ID", rpl.getGroupInfo().getGroupID());
			} else {
				// With no listener or no group info, the group id sent is -1.
				request.addIntegerParam("GROUP_ID", -1);
			}
			request.addIntegerParam("RELATIONSHIP", relationship);
			if (relationship != 0) {
				request.addStringParam("COMPARATOR", comparator);
			}
			request.addIntegerParam("THRESHOLD", threshold);
			// Cache use is requested only for a group-type collection whose listener group name
			// matches the initial group opened on this connection.
			request.addBooleanParam("USE_CACHE", (isGroupTypeCollection && (rpl != null) && (rpl.getGroupInfo() != null) && (rpl.getGroupInfo().getGroupName().equals(this.cc.tci.getInitialGroupOpen()))));
			// Only link field mappings also send the collection key, the local address and the
			// user group shells.
			if (fieldMapping instanceof LinkFieldMapping) {
				request.addCollectionKeyParam(cc.tci.getInstitutionID(), cc.tci.getCollectionID(), cc.tci.getVCID());
				request.addStringParam("CLIENT_LOCAL_IP", isc.getLocalAddress());
				request.addObjectParam("USER_GROUP_SHELLS", userGroupShells);
			}
			cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data: " + cc.tci.toKeyString(), 3);
			// The reply is read only when this wait returns a positive value; otherwise records
			// stay empty and foundSome keeps its initial true.
			if (waitWhileKeepAlive(1) > 0) {
				if((rpl != null)) {
					rpl.serverContacted(true);
				}
				if (!isc.continueUniqueListRetrieval()) {
					return;
				}
				// The reply is a boolean flag, then, only when it is true, an int count followed
				// by that many serialized values.
				foundSome = cc.ois.readBoolean();
				int numResults;
				if(foundSome) {
					numResults = cc.ois.readInt();
					if((rpl != null)) {
						rpl.setResultCounts(numResults, numResults);
					}
					CriterionValue cv;
					for (int i = 0; i< numResults; i++) {
						if (!isc.continueUniqueListRetrieval()) {
							return;
						}
						cv = (CriterionValue) cc.ois.readObject();
						// Null or empty values are still read off the stream to keep it aligned,
						// but are not kept, so records may hold fewer than numResults.
						if (cv != null && !cv.isEmpty()) {
							records.addElement(cv);
						}
						if((rpl != null)) {
							// Progress is the zero-based index, so the last report is numResults -
							// 1.
							rpl.setResultProgress(i);
						}
					}

					if((rpl != null)) {
						rpl.resultLoadComplete();
					}
				}
			} else {
				debugOut("(waitWhileKeepAlive(1) > 0) returned false: " + cc.tci.toKeyString(), 3);
			}
		} catch (Exception e) {
			debugOut("Exception in UniqueListGetter:\n"+InsightUtilities.getStackTrace(e), 2);
			if((rpl != null)) {
				rpl.resultLoadFailed();
			}
		}
		// After an exception, records holds whatever was read before it.
		ulrc.addResult(records, foundSome);
		debugOut("Calling remove client for " + cc.tci.toKeyString(), 3);
		ulrc.removeClient();
	}
}
