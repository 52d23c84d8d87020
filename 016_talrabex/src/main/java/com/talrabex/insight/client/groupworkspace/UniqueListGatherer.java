/*
 * Fetches a unique list of values for one field mapping on a background thread and passes them to
 * a search menu handler. The constructor stores the results controller, group window, mapping,
 * speed text, threshold, handler and optional user group shells. run() uploads local links for
 * link mappings, opens a client on the selected collections, registers it with the controller,
 * issues one of two getUniqueList requests, closes connections and delivers the results. The
 * stillNeeded flag is checked before any work and again before delivery, so clearing it during a
 * request discards the results.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.LinkFieldMapping;

import java.util.Vector;

public class UniqueListGatherer extends Thread
{
	protected ResultsController rc;
	protected GroupWindow gw;
	protected FieldMapping fm;
	protected String speedText;
	protected int threshold;
	protected SearchMenuHandler searchMenuHandler;

	/**
	 * Wrapper for the <code>Debug.debugOut()</code> utility.
	 *
	 * @param text the output string.
	 */
	protected static void debugOut( String text )
	{
		// Prefixes the class name and passes Debug.HIGH as the required level.
		Debug.debugOut( "UniqueListGatherer: " + text, Debug.HIGH );
	}

	/**
	 * Wrapper for the <code>Debug.debugOut()</code> utility.
	 *
	 * @param text the output string.
	 * @param requiredDebugLevel the level of detail required to print the message.
	 */
	protected static void debugOut( String text, int requiredDebugLevel )
	{
		Debug.debugOut( "UniqueListGatherer: " + text, requiredDebugLevel );
	}

	/**
	 * User group shells passed along with the unique list request.
	 */
	protected Vector userGroupShells = new Vector();

	/**
	 *	Whether the unique list is still needed.  When it is no longer needed,
	 *	the results are not handed to the search menu handler.
	 */
	protected boolean stillNeeded = true;

	/**
	 * Passes null for the user group shells, which replaces the field's default empty Vector with
	 * null.
	 */
	public UniqueListGatherer(ResultsController resultsController,
							  GroupWindow groupWindow,
							  FieldMapping fieldMapping,
							  String speedText,
							  int threshold,
							  SearchMenuHandler searchHandler)
	{
		this(resultsController, groupWindow, fieldMapping, speedText, threshold, searchHandler, null);
	}

	public UniqueListGatherer(ResultsController resultsController,
							  GroupWindow groupWindow,
							  FieldMapping fieldMapping,
							  String speedText,
							  int threshold,
							  SearchMenuHandler searchHandler,
							  Vector userGroupShells)
	{
		super("UniqueListGatherer");

		rc = resultsController;
		gw = groupWindow;
		fm = fieldMapping;
		this.speedText = speedText;
		this.threshold = threshold;
		searchMenuHandler = searchHandler;
		// Overwrites the default empty Vector, so this field can be null after construction.
		this.userGroupShells = userGroupShells;
	}

	/**
	 * Can be called from another thread while run() is in progress; a request already sent still
	 * completes, and only the delivery is skipped.
	 */
	public void setStillNeeded(boolean needed)
	{
		stillNeeded = needed;
	}

	public void run()
	{
		if (stillNeeded)
		{
			// For link mappings, local links are uploaded before the query is sent.
			if ( fm instanceof LinkFieldMapping )
			{
				InsightConstants.main.uploadLocalLinks();
			}

			CriterionValue[] results;
			boolean isGroupTypeCollection = false;

			// Null group attributes count as not being a collection-server group.
			if ( ( gw.getGroupAttributes() != null )
				 && ( gw.getGroupAttributes().getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP ) )
			{
				isGroupTypeCollection = true;
			}

			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			// The new client is registered with the controller before the request, and the
			// controller is also passed into the request itself.
			rc.setISC(isc);

			debugOut("speedText is: " + speedText);
			// Non-empty speed text selects the overload that also takes 3 and the speed text; null
			// or "" uses the shorter overload.
			if ((speedText != null) && (speedText.length() > 0))
			{
				debugOut("About to do the first isc.getUniqueList.");
				results = isc.getUniqueList(fm,
											rc.getProgressListeners(),
											3,
											speedText,
											threshold,
											rc,
											userGroupShells,
											isGroupTypeCollection);
			}
			else
			{
				debugOut("About to do the second isc.getUniqueList.");
				results = isc.getUniqueList(fm,
											rc.getProgressListeners(),
											threshold,
											rc,
											userGroupShells,
											isGroupTypeCollection);
			}

			isc.closeConnections();
		
			// Rechecked because the flag may have been cleared while the request ran; a null
			// handler also discards the results.
			if (stillNeeded && (searchMenuHandler != null))
				searchMenuHandler.uniqueListResultsReceived(results);
		}
	}
}
