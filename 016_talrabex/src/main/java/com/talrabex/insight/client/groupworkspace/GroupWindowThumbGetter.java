package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;

/**
 * The GroupWindowThumbGetter class is responsible for getting thumbnails from the server for a
 * GroupWindow and returning them to populate the GroupWindow.
 *
 */
public class GroupWindowThumbGetter extends Thread
{
	/** A handle to the parent GroupWindow, which uses this class to get thumbnails. */
	protected GroupWindow gw;

	/** A handle to the parent GroupWindow's ResultsController. */
	protected ResultsController rc = null;

	/** The index of the first thumbnail we're getting. */
	protected int start;

	/** The number of thumbnails we're getting starting at the start index. */
	protected int length;

	/**
	 * Set to 'false' when the thumbnails that are downloaded by this thread are no longer
	 * required. The thread then ends without populating the GroupWindow.
	 */
	protected boolean stillNeeded = true;

	/**
	 * Construct a GroupWindowThumbGetter object that will generate & perform a smart client search
	 * using the criteria provided by the specified GroupWindow and return its results to the
	 * specified GroupWindow. <p>
	 *
	 * @param gw          The GroupWindow that will initialize and receive the results of this
	 *                    search. (Cannot be null)
	 * @param rc          The ResultsController that receives the InsightSmartClient and supplies
	 *                    the progress listeners.
	 * @param start       The index of the first image that we're getting.
	 * @param length      The number of images, starting at the start index, that we're getting.
	 */
	public GroupWindowThumbGetter(GroupWindow gw, ResultsController rc, int start, int length)
	{
		super("GroupWindowThumbGetter");
		this.gw = gw;
		this.rc = rc;
		this.start = start;
		this.length = length;
	}

	/** Sets whether these thumbnails are still needed. */
	public void setStillNeeded(boolean needed)
	{
		stillNeeded = needed;
	}

	/**
	 * Runs the insight smart client to get this thread's thumbnails and populates the GroupWindow
	 * with them.
	 */
	public void run()
	{
		InsightSmartClientResults[] results = null;
		InsightSmartClient isc = null;
		int resultCount = 0;

		// Link searches upload local links first so the server query can see them.
		if (gw.isLinkSearch())
		{
			// make sure that the local links are uploaded
			InsightConstants.main.uploadLocalLinks();
		}

		isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		// Starts as an empty array so populate() gets no rows, never null, when no fetch branch
		// runs.
		results = new InsightSmartClientResults[0];

		// The client is handed to the results controller before any fetch starts.
		rc.setISC(isc);

		if (gw.isKeywords())
		{
			// stillNeeded is checked before each fetch so a cancelled thread skips the server
			// query.
			if (InsightConstants.main.isUcbServer() && stillNeeded)
			{
				results =
					isc.getUcbThumbnails(
						start,
						length,
						gw.informationFields,
						gw.sortFields,
						gw.keywords,
						false,
						gw.getGroupViewer().getThumbnailSize(),
						rc.getProgressListeners());
			}
			else if (stillNeeded) {
				results =
					isc.getThumbnails(
						start,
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
			if (InsightConstants.main.isUcbServer() && stillNeeded)
			{
				results =
					isc.getUcbThumbnails(
						start,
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
				// With absolute ordering the sort fields are not passed; otherwise they go
				// separately from the criteria.
				if (gw.getPredominantGroupInfo().isAbsoluteOrdering())
				{
					results =
						isc.getThumbnails(
							start,
							length,
							InsightConstants.main.getInsightUsername(),
							gw.informationFields,
							gw.criteriaVector,
							gw.getGroupViewer().getThumbnailSize(),
							rc.getProgressListeners());
				}
				else
				{
					// pass the sort fields separate from the search criteria

					results =
						isc.getThumbnails(
							start,
							length,
							InsightConstants.main.getInsightUsername(),
							gw.informationFields,
							gw.sortFields,
							gw.criteriaVector,
							true,
							gw.getGroupViewer().getThumbnailSize(),
							rc.getProgressListeners());
				}
			}
		}

		// The record count is read only while the thumbnails are still needed.
		if (stillNeeded)
		{
			// Get the number of returned result images
			//
			resultCount = isc.getRecordCount();

			// Only a criteria search with an empty criteria vector records completeGroup; keyword
			// searches never do.
			if (!gw.isKeywords() && gw.criteriaVector.isEmpty())
			{
				// no criteria: the count is the size of the complete group
				gw.completeGroup = resultCount;
			}
		}

		// Connections close on every path, including when the thumbnails were cancelled.
		isc.closeConnections();

		// Checked again after the fetch: setStillNeeded(false) may arrive from another thread at
		// any point, and the window is then left untouched.
		if (!stillNeeded)
		{
			// The thumbnails are no longer needed
			//
			return;
		}

		// The page position is marked before populate, using this thread's start index and the
		// server's record count.
		gw.getPagePosition().markPagePosition(start, resultCount);
		gw.populate(results);
	}
}
