package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.util.Vector;

/**
 * Collection of static methods used for various hierarchy commands, such as 
 * performing a term search, or retrieving node children.
 */
public class HierarchyUtilities 
{
	//========================================================================
	// Class Data Members
	//========================================================================
	/** Ancillary Search Button Command: Alternate Terms */
	public static final String UCB_ALTERNATE_TERMS = "AT";
	/** Ancillary Search Button Command: Used For */
	public static final String UCB_USED_FOR = "UF";
	/** Ancillary Search Button Command: Related Terms */
	public static final String UCB_RELATED_TERMS = "RT";
	/** Ancillary Search Button Command: None */
	public static final String UCB_NONE = "NONE";
		
	//========================================================================
	// Class Methods
	//========================================================================
	public static String[][] getAncillarySearchButtonInfo()
	{
		// Each row pairs a display label with its command code. A new array is built on every
		// call, so a caller may change it without affecting other callers.
		String[][] buttonInfo = { {"alternate terms", UCB_ALTERNATE_TERMS},
								  {"used for", UCB_USED_FOR},
			      				  {"related terms", UCB_RELATED_TERMS},
								  {"none", UCB_NONE}};

		return buttonInfo;
	}


	/**
	 * Pings the server for 'child nodes' of the node entered as a parameter.
	 * Child nodes are the branches and leafs immediately below the specified
	 * node.
	 * 
	 * <hr>
	 *
	 * <b>Return Value</b><code>Vector</code> - A collection of the 
	 *    <code>HierarchyNodeData</code> objects which represent the 
	 *    'child nodes' of the specified node.<br>  
	 *    <code>null</code> is returned if no connection with the 
	 *    HMS server was available, or if no 'child nodes' where found.
	 *
	 * @param parentNode The parent node.
	 */
	public static Vector getNodeChildren(HierarchyNode parentNode)
	{
		Vector childNodeData = null;

		if (parentNode != null) 
		{
			InsightSmartClient isc = 
				new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());
			
			if (isc.areConnectionsGood()) 
			{
				childNodeData = isc.doTreeChildSearch(parentNode.getNodeData());

				//Set Vector to null if it's empty;
				if (childNodeData == null || childNodeData.size() == 0) 
				{
					// An empty result is turned into null, so callers only need to test for null.
					childNodeData = null;
				}
			}

			// Connections are closed on every path that constructs a client, even when
			// areConnectionsGood returned false. They are not closed if a call above throws.
			isc.closeConnections();
		}

		return childNodeData;
	}


    
	/** 
	 * Returns a list of <code>HierarchyNodeData</code> objects that
	 * contain the specified search term.  If no matches are found, <code>null</code>
	 * is returned.
	 *
	 * @param hierarchyName  String Name of the hierarchy being searched.
	 * @param term           String Search term.
	 * @param start          Starting record index.  (The first record of the result set is zero, the second one, etc.)
	 * @param length         Number of records to be returned.
	 * @param outResultCnt   MutableInteger reference to after being passed in will hold
	 * 						 the total number of matches of the search.
	 * @return Vector containing matching <code>HierarchyNodeData</code> objects.
	 *         If no matches were found then <code>null</code> is returned.
	 */
	public static Vector doTermSearch(String hierarchyName, String term, int start, int length, MutableInteger outResultCnt)
	{
		// Unlike the other lookups, an empty result is returned as-is here rather than turned into
		// null.
		Vector nodePaths = null;

		if (hierarchyName != null && term != null) 
		{
			InsightSmartClient isc = 
				new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());
			
			if (isc.areConnectionsGood()) 
			{
				nodePaths = isc.doTermSearch(hierarchyName, term, start, length);

				if (outResultCnt != null) 
				{
					// The total match count is written only when a connection was made; otherwise
					// outResultCnt keeps its earlier value.
					outResultCnt.setValue(isc.getRecordCount());
				}
			}

			isc.closeConnections();
		}

		return nodePaths;
	}

	/**
	 * Pings the HMS server for the set of <code>HierarchyNodeData</code>
	 * objects that represent the path to the node entered as a parameter.
	 * If only a node string is entered, than in a situation where there
	 * are a number of nodes that have the same node string, the client
	 * may end up opening more than one branch and expanding to the wrong 
	 * node.
	 * 
	 * <hr>
	 *
	 * <b>Return Value</b><code>Vector</code> - A collection of the <code>HierarchyNodeData</code>
	 *                                 objects which represent the 'path' to the node entered
	 *                                 as a parameter.  <code>null</code> is returned if no 
	 *                                 object matching the node name given 
	 *                                 (or no connection with HMS) was available.
	 *
	 * @param node   HierarchyNode for the node you are searching for.
	 */
	public static Vector doTreePathSearch(HierarchyNode node)
	{
		// This throws NullPointerException when node is null, unlike the HierarchyNodeData
		// overload, which returns null for a null argument.
		return doTreePathSearch(node.getNodeData());
	}
	
	/**
	 * Pings the HMS server for the set of <code>HierarchyNodeData</code>
	 * objects that represent the path to the node entered as a parameter.
	 * If only a node string is entered, than in a situation where there
	 * are a number of nodes that have the same node string, the client
	 * may end up opening more than one branch and expanding to the wrong 
	 * node.
	 * 
	 * <hr>
	 *
	 * <b>Return Value</b><code>Vector</code> - A collection of the <code>HierarchyNodeData</code>
	 *                                 objects which represent the 'path' to the node entered
	 *                                 as a parameter.  <code>null</code> is returned if no 
	 *                                 object matching the node name given 
	 *                                 (or no connection with HMS) was available.
	 *
	 * @param nodeData   HierarchyNodeData object for node you are searching for.
	 */
	public static Vector doTreePathSearch(HierarchyNodeData nodeData)
	{
		Vector treePath = null;

		if (nodeData != null) 
		{
			InsightSmartClient isc = 
				new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());

			if (isc.areConnectionsGood()) 
			{
				treePath = isc.doTreePathSearch(nodeData);
	
				//Set Vector to null if it's empty;
				if (treePath == null || treePath.size() == 0) 
				{
					treePath = null;
				}
			}
		
			isc.closeConnections();
		}

		return treePath;
	}
	
	/**
	 * Ancillary search by node and relation; always returns null.
	 */
	public static Vector doAncillarySearch(HierarchyNode node, String relation)
	{
		// This method always returns null; node and relation are not used.
		return null;	
	}
	
	public static HierarchyAncillaryData doAncillarySearch(HierarchyNodeData node)
	{
		HierarchyAncillaryData ancillaryData = null;

		if (node != null) 
		{
			InsightSmartClient isc = 
				new InsightSmartClient((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.firstElement());

			if (isc.areConnectionsGood()) 
			{
				ancillaryData = isc.doAncillarySearch(node);
	
				//Set result to null if it's empty;
				if (ancillaryData == null || ancillaryData.getListCount() == 0) 
				{
					ancillaryData = null;
				}
				else if (ancillaryData != null) 
				{
					// Only a non-empty result is tagged with the ID and name of the node that was
					// searched from.
					ancillaryData.setSourceNodeID(node.nodeID);
					ancillaryData.setSourceNodeName(node.nodeName);
				}
			}
		
			isc.closeConnections();
		}

		return ancillaryData;
	}

}
