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
 *  Singleton class that handles the server requests and cached data for the hierarchies
 **/
public class HierarchyManager {

    /** The singleton for the Manager */
    public static HierarchyManager instance = new HierarchyManager();

    /** Returns the singleton for Manager */
    public static HierarchyManager getInstance() { return instance; }

    /**
     *	Passes on debugging messages using the default verbosity level
     */
    public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }

    /**
     *	Passes on debugging messages for a desired level of verbosity
     */
    public static void debugOut(String message, int verbosity) { Debug.debugOut("HierarchyManager: " + message, verbosity); }

    /**
     * Cache of hashed toplevel data for the hierarchies
     */
    protected Map hierarchyDataCache = new Hashtable();

    /**
     * Returns the top level nodes in the database for the given hierarchyName. The List returned exists in cache between
     * calls to this function for the same hierarchyName
     */
    public List getTopLevelNodes(String hierarchyName, TrinityCollectionInfo collectionInfo)
    {
        // Wraps a single collection so the cached lookup below can be shared.
        Vector collections = new Vector(1);

        collections.add(collectionInfo);

        return(getTopLevelNodes(hierarchyName, collections));
    }

    /**
     * Returns the top level nodes in the database for the given hierarchyName. The List returned exists in cache between
     * calls to this function for the same hierarchyName
     */
    public List getTopLevelNodes(String hierarchyName, Vector collections)
    {
	    List hierarchyData = null;

	    if(hierarchyName != null){
	        // The cache keys hierarchy names (Strings) for root lists and HierarchyNodeData
	        // objects for children, all in one map. Entries stay until they are cleared.
	        hierarchyData = (List)hierarchyDataCache.get(hierarchyName);

	        if(hierarchyData == null){
		        // Opens a fresh connection for each cache miss and always closes it, even when the
		        // connections are not good.
		        InsightSmartClient is = new InsightSmartClient(collections);
	
		        if(is.areConnectionsGood()){

			        hierarchyData = is.getTopLevelNodes(hierarchyName);
				}

		        is.closeConnections();

		        if(hierarchyName != null && hierarchyData != null){
			        // A null result is not cached, because a Hashtable rejects null values, so a
			        // failed lookup is attempted again on the next call.
			        hierarchyDataCache.put(hierarchyName, hierarchyData);
		        }
			}
	    }

		return(hierarchyData);
    }

  /**
   * Clears the cached top level nodes for the given hierachy so they can be looked up again
   */
  public void clearCachedTopLevelNodes(String hierarchyName)
  {
  	if(hierarchyName != null){

    	// Only the root list is removed. Cached children keyed by node data remain.
    	hierarchyDataCache.remove(hierarchyName);
    }
  }

    /**
     * Returns the children of the given node, or null if it is a leaf
     */
    public List getNodeChildren(HierarchyNodeData nodeData)
    {
		List childNodes = null;

		if(nodeData != null){
			// Child lists are looked up by HierarchyNodeData, so they depend on that class's
			// equals and hashCode.
			childNodes = (List)hierarchyDataCache.get(nodeData);

			if(childNodes == null){
				InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

				if(is.areConnectionsGood()){

				  childNodes = is.doTreeChildSearch(nodeData);

				  if(childNodes == null || childNodes.size() == 0){
					// An empty child list is turned into null, so leaves are never cached and are
					// queried again on every call.
					childNodes = null;
				  }
				}

				is.closeConnections();

				// the cache cannot hold null values
				if(childNodes != null){
					hierarchyDataCache.put(nodeData, childNodes);
				}
			}
		}

		return(childNodes);
    }

  public Vector getTermsInHierarchy(String hierarchyName)
  {

    // Returns an empty vector for a null name or when the connections are not good, but null when
    // the server returns nothing.
    Vector foundTerms = new Vector(0);

    if(hierarchyName != null)
    {
      InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

      if(is.areConnectionsGood())
      {
        foundTerms = is.getTermsInHierarchy(hierarchyName);

        if(foundTerms == null || foundTerms.size() == 0)
        {
          foundTerms = null;
        }
      }

      is.closeConnections();
    }

    return(foundTerms);
  }

  /**
   * Returns false if either name is null or the connections are not good.
   */
  public boolean isTermInHierarchy(String hierarchyName, String termName)
  {
    boolean found = false;

    if((hierarchyName != null) && (termName != null))
    {
      InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

      if(is.areConnectionsGood())
      {
        found = is.isTermInHierarchy(hierarchyName, termName);
      }

      is.closeConnections();
    }

    return(found);
  }

  public boolean addLocalVocabularyBranch(String hierarchyName, String searchName, Field field, String fieldValue)
  {
    // hierarchyName may be null. In that case the cache clear further down does nothing.
    if((field != null) && (fieldValue != null))
    {
      boolean good = false;

      InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

      if(is.areConnectionsGood())
      {
        good = is.addLocalNodePath(hierarchyName, searchName, field, fieldValue);
      }

      is.closeConnections();

      // remove the cached roots for that tree so they are looked up again
      // and new changes can be seen
      clearCachedTopLevelNodes(hierarchyName);

      return(good);
    }

    return(false);
  }

}
