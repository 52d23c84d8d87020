/*
 * Sends a thumbnail query over an existing collection connection on its own low-priority thread
 * and delivers the reply to a shared result collector. The constructor registers this getter with
 * the collector, and run ends by unregistering it, so the collector can tell when every pending
 * query has finished. Inside run, the request is written, keep-alive messages are skipped, and one
 * reply object is read. A plain distribution is converted to a dynamic one, then stored on the
 * connection, the listener's group info and the collector.
 */
package com.talrabex.insight.server;

public class QueryGetter extends ThreadedGetter
{
	protected ThumbnailQuery query;
	protected TrinityCollectionInfo tci;

	protected QueryResultCollector qrc;

	protected String username;
	protected String localAddress;

	public QueryGetter(ThumbnailQuery aQuery, TrinityCollectionInfo aTci, CollectionConnection aCc, String localAddress,
			ResultsProgressListener aRpl, QueryResultCollector aQrc, String aUser)
	{
		query = aQuery;
		tci = aTci;
		qrc = aQrc;
		// A null user name becomes an empty string, so the USER_NAME parameter is never null.
		username = (aUser == null) ? "" : aUser;
		cc = aCc;
		rpl = aRpl;
		this.localAddress = localAddress;

		// Registering here, before the thread starts, lets the collector count this query as
		// pending even before run begins.
		qrc.addClient();
	}


	public void run()
	{
		setPriority(Thread.MIN_PRIORITY);

		ThumbnailDistribution toReturn = null;
		DynamicThumbnailDistribution dtdToReturn = null;

		try
		{
			debugOut("In doThumbnailQuery()");

			InsightRequest request = InsightRequest.newRequest(72, tci, localAddress);

			request.addObjectParam("THUMBNAIL_QUERY", query);
			request.addStringParam("USER_NAME", username);

			// Flushing pushes the request out of the buffer before the thread starts polling for
			// the reply.
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("doThumbnailQuery(): Waiting for data.");

			// wait for some input, skipping over keep-alive messages
			if (waitWhileKeepAlive(1) > 0)
			{
				// A positive count means the wait ended on a keep-alive that says data follows.
				// Zero means a timeout or a failed request, so the failure branch below is taken.
				Object objectToReturn = cc.ois.readObject();

				if (objectToReturn instanceof ThumbnailDistribution)
				{
					toReturn = (ThumbnailDistribution) objectToReturn;

					debugOut("doThumbnailQuery() results: " + toReturn);
				}
				else if (objectToReturn instanceof DynamicThumbnailDistribution)
				{
					dtdToReturn = (DynamicThumbnailDistribution) objectToReturn;

					debugOut("doThumbnailQuery() results: " + dtdToReturn);
				}
			}

			debugOut("doThumbnailQuery(): After data retrieval.");
		}
		catch(Exception exc)
		{
			debugOut("Exception in doThumbnailQuery:\n" + InsightUtilities.getStackTrace(exc), 2);

			rpl.serverContacted(false);
			rpl.resultLoadFailed();
		}

		// If only a plain distribution arrived, it is converted so that later steps handle a
		// single type.
		if ((toReturn != null) && (dtdToReturn == null))
		{
			dtdToReturn = DynamicThumbnailDistribution.getDynamicDistribution(toReturn);
		}

		if (dtdToReturn != null)
		{
			// The connection's record total is taken from the distribution's total tally count.
			cc.totalRecords = dtdToReturn.totalCount;
			rpl.getGroupInfo().setThumbnailDistribution(dtdToReturn);

			qrc.addResult(dtdToReturn);
		}
		else
		{
			// Reached when no usable reply arrived, including when the reply was of an unexpected
			// type.
			rpl.serverContacted(false);
			rpl.resultLoadFailed();
		}

		qrc.removeClient();
	}


	public void debugOut(String text)
	{
		debugOut(text, 3);
	}


	public void debugOut(String text, int debugLevel)
	{
		Debug.debugOut("QG: " + text, debugLevel);
	}

}
