/*
 * Static helpers that run one server query each for the hierarchy UI. Each query opens a new
 * client for the first selected collection and runs only if the connections are good. The
 * connections are then closed whether or not the query ran. Null input or a bad connection gives
 * null, and the child, path and ancillary queries also turn empty results into null. A fixed table
 * of label and code pairs for ancillary search buttons is supplied as well.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.util.Vector;

public class HierarchyUtilities
{
	/**
	 * Codes paired with display labels in getAncillarySearchButtonInfo.
	 */
	public static final String UCB_ALTERNATE_TERMS = "AT";
	public static final String UCB_USED_FOR = "UF";
	public static final String UCB_RELATED_TERMS = "RT";
	public static final String UCB_NONE = "NONE";

	public static String [][] getAncillarySearchButtonInfo()
	{
		// Each row holds a display label and its code; a new array is built on each call.
		return new String [][] {
               {"alternate terms", UCB_ALTERNATE_TERMS},
               {"used for", UCB_USED_FOR},
               {"related terms", UCB_RELATED_TERMS},
               {"none", UCB_NONE}
		   };
	}

	/**
	 * Called by HierarchyNode.loadChildren; returns raw server results for the tree to convert
	 * into nodes, with an empty result turned into null.
	 */
	public static Vector getNodeChildren(HierarchyNode node)
	{
	    Vector children = null;

	    if (node != null)
	    {
            InsightSmartClient client = new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());

            if (client.areConnectionsGood())
            {
                children = client.doTreeChildSearch(node.getNodeData());

                if (children == null || children.size() == 0)
                {
	                children = null;
	            }
            }

            // Closed even when the connection check fails.
            client.closeConnections();
		}

	    return children;
	}

	/**
	 * Returns one page of results, from startRecord up to maxResults; the total record count goes
	 * into the optional out parameter, which is left unchanged if the connection fails. An empty
	 * result is returned as is, not turned into null.
	 */
	public static Vector doTermSearch(String term, String fieldType, int startRecord, int maxResults, MutableInteger outIntegerToSetNumResults)
	{
		Vector children = null;
		if (term != null && fieldType != null)
		{
			InsightSmartClient client = new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());
			if (client.areConnectionsGood())
			{
				children = client.doTermSearch(term, fieldType, startRecord, maxResults);
				if (outIntegerToSetNumResults != null)
					outIntegerToSetNumResults.setValue(client.getRecordCount());
			}
			client.closeConnections();
		}
		return children;
	}

	public static Vector doTreePathSearch(HierarchyNode node)
	{
		return doTreePathSearch(node.getNodeData());
	}

	/**
	 * Asks the server for the nodes on the path above this node; an empty result is turned into
	 * null.
	 */
	public static Vector doTreePathSearch(HierarchyNodeData data)
	{
		Vector pathParents = null;
		if (data != null)
		{
			InsightSmartClient client = new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());
			if (client.areConnectionsGood())
			{
				pathParents = client.doTreePathSearch(data);
				if (pathParents == null || pathParents.size() == 0)
				{
					pathParents = null;
				}
			}
			client.closeConnections();
		}
		return pathParents;
	}

	public static Vector doAncillarySearch(HierarchyNode node, String searchType)
	{
		// Obsolete!
		return null;
	}

	/**
	 * Returns null when the server sends no lists; otherwise the result is stamped with the source
	 * node's ID and name so callers can tell which node it describes.
	 */
	public static HierarchyAncillaryData doAncillarySearch(HierarchyNodeData data)
	{
		HierarchyAncillaryData ancillaryResults = null;
        if (data != null)
        {
	        InsightSmartClient client = new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());
	        if (client.areConnectionsGood())
	        {
	        	ancillaryResults = client.doAncillarySearch(data);
				if (ancillaryResults == null || ancillaryResults.getListCount() == 0)
	            {
		        	ancillaryResults = null;
		        }
		        if (ancillaryResults != null)
		        {
		        	ancillaryResults.setSourceNodeID(data.nodeID);
		        	ancillaryResults.setSourceNodeName(data.nodeName);
		        }
	        }

	        client.closeConnections();
		}
		return ancillaryResults;
	}
}
