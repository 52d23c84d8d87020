/*
 * Runs one thumbnail fetch on its own thread at minimum priority. It sends a single request
 * carrying the tally marks and the group's thumbnail query, then waits for the reply. It reads a
 * count, then that many result objects, stamps each with the collection name and adds it to the
 * shared collector. Progress and outcome go to the progress listener.
 */
package com.talrabex.insight.server;

import java.util.Vector;

public class ThumbnailGetter extends ThreadedGetter
{
	public ThumbnailResultCollector trc;
	public Vector tallyMarks;
	protected Vector cNameFieldIndices;
	protected String localAddress;

    public ThumbnailGetter(Vector tallyMarks, ResultsProgressListener rpl, ThumbnailResultCollector trc, CollectionConnection cc, InsightSmartClient isc, String localAddress)
    {
        this.tallyMarks = tallyMarks;
		this.rpl = rpl;
		this.trc = trc;
		this.cc = cc;
		// Registers with the collector here. Each way out of run() calls removeClient once to
		// balance this.
		this.trc.addClient();
		this.isc = isc;
		this.localAddress = localAddress;
		cNameFieldIndices = InsightSmartClient.getCollectionNameFieldIndices(rpl.getGroupInfo().getThumbnailQuery().getCaptionFields());
    }

	public void run()
    {
		InsightRequest request;
		int i,numberRead;
		InsightSmartClientResults isci;

		try
		{
			// The stop check runs before anything is sent. An early stop reports failure and skips
			// resultLoadComplete.
			setPriority(Thread.MIN_PRIORITY);
			debugOut("ThumbnailGetter: Starting.",3);
			if(isc.continueThumbRetrieval() == false)
            {
                trc.removeClient();
				rpl.resultLoadFailed();
				return;
            }	

			// Create a new request 
			request = InsightRequest.newRequest(1,rpl.getGroupInfo().getTci(), localAddress);

			// Write query to the request 
			request.addObjectParam("TALLY_MARKS",tallyMarks);
			request.addObjectParam("THUMBNAIL_QUERY",rpl.getGroupInfo().getThumbnailQuery());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			// Results are read only when the wait returns a positive value. Otherwise control
			// falls through to removeClient and resultLoadComplete with nothing added.
			if(waitWhileKeepAlive(1) > 0)
			{
				debugOut("THG - Data retrieval begun",3);
				debugOut("Receiving data.",3);
				numberRead = cc.ois.readInt();
				rpl.setResultCounts(cc.totalRecords,numberRead); // sets the size of the group progress bar
				isci = null;
				for(i = 0; i < numberRead; ++i)
				{
					// Checked before each item, so retrieval can stop in the middle of the stream.
					if(isc.continueThumbRetrieval() == false)
		            {
		                trc.removeClient();
						rpl.resultLoadFailed();
						return;
		            }	
					rpl.setResultProgress(i);// updates the client side progress bar
					isci = (InsightSmartClientResults)cc.ois.readObject();
					InsightSmartClient.setCollectionName(isci, cNameFieldIndices, cc.tci.getCollectionName());
					trc.addResult(isci);
					debugOut(("Item #" + i + "  added to TRC"));
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in ThumbnailGetter:\n" + InsightUtilities.getStackTrace(exc),2);
			rpl.serverContacted(false);
			rpl.resultLoadFailed();
		}
		// Also reached after an exception, so that path reports both resultLoadFailed and
		// resultLoadComplete.
		trc.removeClient();
		rpl.resultLoadComplete();
    }
}
