/*
 * Fetches hierarchy data from the server on demand and keeps part of it in one shared map. That
 * map is keyed by hierarchy name for top-level node lists and by the parent HierarchyNodeData for
 * child lists. Each server call opens an InsightSmartClient, uses it only if its connections are
 * good, and closes it afterwards. Term lookups and local vocabulary additions are never cached.
 * Adding a branch drops the cached top-level list, so the next read fetches it again.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fetches hierarchy data from the server and caches top level nodes and node children.
 */
public class HierarchyManager
{
	/**
	 * Shared instance, reached through getInstance.
	 */
	public static HierarchyManager instance = new HierarchyManager();
	/**
	 * Lookups that come back null are not stored here, so they reach the server again on the next
	 * call.
	 */
	protected Map hierarchyDataCache = new Hashtable();

	public static HierarchyManager getInstance()
	{
		return instance;
	}

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("HierarchyManager: " +  s, level);
	}

	public List getTopLevelNodes(String hierarchyName, TrinityCollectionInfo info)
	{
		Vector tciList = new Vector(1);
		tciList.add(info);

		return getTopLevelNodes(hierarchyName, tciList);
	}

	public List getTopLevelNodes(String hierarchyName, Vector tciList)
	{
		List topLevelNodesInCache = null;

		if(hierarchyName != null)
		{
			topLevelNodesInCache = (List)hierarchyDataCache.get(hierarchyName);

			if(topLevelNodesInCache == null)
			{
				// Top-level lookups use the collections passed in, while the other fetches use the
				// currently selected collections.
				InsightSmartClient isc = new InsightSmartClient(tciList);
				if(isc.areConnectionsGood())
				{
					topLevelNodesInCache = isc.getTopLevelNodes(hierarchyName);
				}

				isc.closeConnections();
				if(hierarchyName != null && topLevelNodesInCache != null)
					hierarchyDataCache.put(hierarchyName, topLevelNodesInCache);
			}
		}

		return topLevelNodesInCache;
	}

	public void clearCachedTopLevelNodes(String hierarchyName)
	{
		if(hierarchyName != null)
		{
			// Only the top-level entry is dropped; cached child lists for nodes of that hierarchy
			// stay.
			hierarchyDataCache.remove(hierarchyName);
		}
	}

	public List getNodeChildren(HierarchyNodeData parentNode)
	{
		List childNodes = null;

		if(parentNode != null)
		{
			childNodes = (List)hierarchyDataCache.get(parentNode);

			if(childNodes == null)
			{
				InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				if(isc.areConnectionsGood())
				{
					childNodes = isc.doTreeChildSearch(parentNode);
					// An empty child list is turned into null, so leaf nodes are not cached and
					// are queried again on every call.
					if(childNodes == null || childNodes.size() == 0)
						childNodes = null;
				}

				isc.closeConnections();
				// the cache is a Hashtable and cannot hold null values
				if(childNodes != null)
					hierarchyDataCache.put(parentNode, childNodes);
			}

		}

		return childNodes;
	}

	/**
	 * Returns an empty Vector for a null name or failed connections, but null when the server
	 * finds no terms.
	 */
	public Vector getTermsInHierarchy(String hierarchyName)
	{
		Vector terms = new Vector(0);

		if(hierarchyName != null)
		{
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			if(isc.areConnectionsGood())
			{
				terms = isc.getTermsInHierarchy(hierarchyName);
				if(terms == null || terms.size() == 0)
					terms = null;
			}
			isc.closeConnections();
		}

		return terms;
 	}

 	public boolean isTermInHierarchy(String hierarchyName, String term)
 	{
 		boolean found = false;

 		if(hierarchyName != null && term != null)
 		{
 			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
 			if(isc.areConnectionsGood())
 			{
				found = isc.isTermInHierarchy(hierarchyName, term);
 			}
			isc.closeConnections();
 		}

 		return found;
 	}

	public boolean addLocalVocabularyBranch(String hierarchyName, String localVocabularyRootName,
												Field field, String term)
	{
		if(field != null && term != null)
		{
			boolean success = false;

 			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
 			if(isc.areConnectionsGood())
 			{
 				success = isc.addLocalNodePath(hierarchyName, localVocabularyRootName, field, term);
 			}

			isc.closeConnections();

			// Runs whether or not the add succeeded, so the new branch appears on the next
			// top-level read.
			clearCachedTopLevelNodes(hierarchyName);
			return success;
		}

		return false;
	}

 }  // end:  HierarchyManager
