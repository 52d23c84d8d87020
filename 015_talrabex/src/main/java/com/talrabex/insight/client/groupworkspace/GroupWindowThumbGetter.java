/*
 * Fetches one range of thumbnails for a group window on a background thread, then records the page
 * position and passes the results to the window. The server call depends on whether the window
 * searches by keywords or by criteria, whether isUcbServer reports true, and whether the group
 * uses absolute ordering. Clearing stillNeeded skips the fetch and the final populate, and the
 * connection is closed either way.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;

public class GroupWindowThumbGetter extends Thread
{
	protected GroupWindow gw;
	protected ResultsController rc = null;
	protected int start;
	protected int length;
	protected boolean stillNeeded = true;

	public GroupWindowThumbGetter(GroupWindow gw, ResultsController rc, int start, int length)
	{
		super("GroupWindowThumbGetter");

		this.gw = gw;
		this.rc = rc;
		this.start = start;
		this.length = length;
	}

	public void setStillNeeded(boolean n)
	{
		stillNeeded = n;
	}

	public void run()
	{
		if(gw.isLinkSearch())
		{
			InsightConstants.main.uploadLocalLinks();
		}

		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		InsightSmartClientResults[] resolts = new InsightSmartClientResults[0];

		// The results controller is given the connection before fetching, and its progress
		// listeners are passed to each request.
		rc.setISC(isc);

		if(gw.isKeywords())
		{
			if(InsightConstants.main.isUcbServer() && stillNeeded)
			{
				resolts = isc.getUcbThumbnails(start,
												length,
												gw.informationFields,
												gw.sortFields,
												gw.keywords,
												false,
												gw.getGroupViewer().getThumbnailSize(),
												rc.getProgressListeners());
			}
			else if(stillNeeded)
			{
				resolts = isc.getThumbnails(start,
											length,
											InsightConstants.main.getInsightUsername(),
											gw.informationFields,
											gw.sortFields,
											gw.keywords,
											false,
											gw.getGroupViewer().getThumbnailSize(),
											rc.getProgressListeners());
			}
		}
		else
		{
			if(InsightConstants.main.isUcbServer() && stillNeeded)
			{
				resolts = isc.getUcbThumbnails(start,
												length,
												gw.informationFields,
												gw.sortFields,
												gw.criteriaVector,
												true,
												gw.getGroupViewer().getThumbnailSize(),
												rc.getProgressListeners());
			}
			else if (stillNeeded)
			{
				// With absolute ordering, the request omits the sort fields and the boolean flag
				// passed in the other calls.
				if (!gw.getPredominantGroupInfo().isAbsoluteOrdering())
				{
					resolts = isc.getThumbnails(start,
												length,
												InsightConstants.main.getInsightUsername(),
												gw.informationFields,
												gw.sortFields,
												gw.criteriaVector,
												true,
												gw.getGroupViewer().getThumbnailSize(),
												rc.getProgressListeners());
				}
				else
				{
					resolts = isc.getThumbnails(start,
												length,
												InsightConstants.main.getInsightUsername(),
												gw.informationFields,
												gw.criteriaVector,
												gw.getGroupViewer().getThumbnailSize(),
												rc.getProgressListeners());
				}
			}
		}

		// The record count is saved as the group's complete size only for an unfiltered view, with
		// no keywords and no criteria, so filtered counts do not overwrite it.
		int grpTotal = 0;
		if (stillNeeded)
		{
			grpTotal = isc.getRecordCount();
			if (!gw.isKeywords() && gw.criteriaVector.isEmpty())
			{
				gw.completeGroup = grpTotal;
			}
		}

		isc.closeConnections();

		if (!stillNeeded)
		{
			return;
		}

		// start is the requested index, so the page that contains it becomes current before the
		// window is filled.
		gw.getPagePosition().markPagePosition(start, grpTotal);

		gw.populate(resolts);
	}
}
