package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

/**
 *	MultipageDocumentSeries is the top-level container for a multipage document.
 *	It keeps the pages, nodes, levels and path entries that make up the document.
 *
 *  @see MultipageDocumentPage
 *  @see MultipageDocumentNode
 *  @see MultipageDocumentPathEntry
 *
**/


public class MultipageDocumentSeries
	implements Serializable, Cloneable, CollectionKey
{
	/**
	 * Changing this value stops instances serialized under the old value from being read back.
	 */
	static final long serialVersionUID = 314416825658171259L;

	public final static int LINK_MODE_HIDE = 0;		// don't show multipage document links
	public final static int LINK_MODE_SHOW = 1;		// show the multipage document links
	public final static int LINK_MODE_OPEN = 2;		// show the links and have the frame open already

	/**
	* protected Vector pages - this keeps a list of all MultipageDocumentPage objects that belong to this series.
	**/
	protected Vector pages = new Vector();

	/**
	* protected Vector nodes - this keeps a list of all MultipageDocumentNode objects that belong to this series.
	**/
	protected Vector nodes = new Vector();

	/**
	* protected Vector levels - this keeps a list of all MultipageDocumentLevel objects that belong to this series.
	**/
	protected Vector levels = new Vector();

	/**
	* protected Vector pathEntries - this keeps a list of all MultipageDocumentPathEntry objects that belong to this series.
	**/
	protected Vector pathEntries = new Vector();

	/**
	* protected boolean readOnly - this keeps track of the read-only status for this series.
	* If the series is read-only, than the metadata for the series cannot be edited.
	**/
	protected boolean readOnly = false;

	/**
	* protected boolean changes - this keeps track of whether there are changes that haven't been saved with this series.
	**/
	protected boolean changes = false;

	protected int targetGroupID = 0;

	protected int identityFieldID = 0;

	protected String identityValue = null;

	protected String documentID = "0";
	protected String documentName = "";

	protected int linkVisibilityMode = LINK_MODE_HIDE; // hide by default

	public static void debugOut(String s)
	{
		debugOut(s, Debug.HIGH);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MPDSeries: " + s, level);
	}

	public MultipageDocumentSeries(String documentID, String documentName)
	{
		this.documentID = documentID;
		this.documentName = documentName;
	}

	public void setTargetGroupID(int groupID)
	{
		this.targetGroupID = groupID;
	}

	public int getTargetGroupID()
	{
		return targetGroupID;
	}

	public void setIdentityFieldID(int fieldID)
	{
		this.identityFieldID = fieldID;
	}

	public void setIdentityValue(String value)
	{
		this.identityValue = value;
	}

	public int getIdentityFieldID()
	{
		return identityFieldID;
	}

	public String getIdentityValue()
	{
		return identityValue;
	}

	/**
	 * clone(): this returns a deep copy of the MultipageDocumentSeries object.
	**/
	public Object clone()
	{
		return InsightUtilities.deepCopy(this);
	}

	/**
	 * 	addLevel(): this is used to add a level to the list of levels.
	 * This is used to keep track of all the levels that exist in the series.
	 *	@param String levelName - this is the name for this level, which is used to label it when shown on screen.
	 *  @param int levelNumber - this is the level number for this new level.
	**/
	public void addLevel(String levelName, int levelNumber)
	{
		addLevel(levelName, levelNumber, 0);
	}

    public void addLevel(String levelName, int levelNumber, int fieldID)
	{
		addLevel(new MultipageDocumentLevel(levelName, levelNumber, fieldID));
	}

	/**
	 * 	addLevel(): this is used to add a level to the list of levels.
	 * This is used to keep track of all the levels that exist in the series.
	 *	@param MultipageDocumentLevel level - the new level to be added.
	**/
	public void addLevel(MultipageDocumentLevel level)
	{
		// contains uses the level's equals, so a level equal to one already held is not added
		// again.
		if (this.levels == null)
			this.levels = new Vector();
		if (!this.levels.contains(level))
			this.levels.addElement(level);
	}

	public Vector getLevels()
	{
		return this.levels;
	}

	/**
	 * 	getLevel(): this returns the MultipageDocumentLevel object that corresponds with the level number passed in.
	**/
	public MultipageDocumentLevel getLevel(int levelNumber)
	{
		// The first level with a matching number is returned, or null if none matches.
		MultipageDocumentLevel toReturn = null;
		MultipageDocumentLevel aLevel = null;

		for (int i = 0; this.levels != null && i < this.levels.size(); i++)
		{
			aLevel = (MultipageDocumentLevel)this.levels.elementAt(i);
			if (aLevel.getLevelNumber() == levelNumber)
			{
				toReturn = aLevel;
				break;
			}
		}

		return toReturn;
	}

	/**
	 * 	addLevelNodeDefinition(): this adds the definition for a new node in an existing level.
	 * This node definition include the node value and node name for the node.
	 * The node value is used to tie the page to the node and the node name is used to label the node.
	**/
	public void addLevelNodeDefinition(int levelNumber, int nodeValue, String nodeName)
	{
		// getLevel returns null for an unknown level number, so the level must be added first or
		// this line throws NullPointerException.
		MultipageDocumentLevel level = getLevel(levelNumber);
		level.addLevelNodeDefinition(nodeValue, nodeName);
	}

	/**
	 * 	addPage(): this adds the MultipageDocumentPage to the list of pages that belong to the series.
	**/
	public void addPage(MultipageDocumentPage mpdPage)
	{
		if (mpdPage != null)
		{
			if (this.pages == null)
				this.pages = new Vector();
			// A page's position is its index when added. removePage and orderPages do not renumber
			// positions.
			mpdPage.setPagePosition(pages.size());
			this.pages.addElement(mpdPage);
			// Every page is also registered as a node, so it takes part in the hierarchy.
			addNode(mpdPage);
		}
	}

	public void removePage(MultipageDocumentPage page)
	{
		// The page is removed from pages only and stays in nodes.
		pages.removeElement(page);
	}

	/**
	 * 	addNode(): this adds the MultipageDocumentNode to the list of nodes that belong to the series.
	**/
	public void addNode(MultipageDocumentNode mpdNode)
	{
		if (mpdNode != null)
		{
			if (this.nodes == null)
				this.nodes = new Vector();
			mpdNode.setNodePosition(nodes.size());
			this.nodes.addElement(mpdNode);
		}
	}

	/**
	 * 	getPage(): this returns the MultipageDocumentPage with the matching page id.
	**/
	public MultipageDocumentPage getPage(int pageID)
	{
		MultipageDocumentPage toReturn = null;
		MultipageDocumentPage aPage = null;

		for (int i = 0; this.pages != null && i < this.pages.size(); i++)
		{
			aPage = (MultipageDocumentPage)this.pages.elementAt(i);
			if (aPage.getPageID() == pageID)
			{
				toReturn = aPage;
				break;
			}
		}

		return toReturn;
	}

	public Vector getPages()
	{
		return pages;
	}

	public void orderPages()
	{
		// Paths are trimmed before sorting so the sort sees the trimmed paths. A null pages Vector
		// throws here, unlike in addPage.
		for (int i = 0; i < pages.size(); i++)
		{
			((MultipageDocumentPage)pages.elementAt(i)).trimPath();
		}
		Collections.sort(pages);
	}

	public Vector getNodes()
	{
		return this.nodes;
	}

	/**
	 * 	getFirstPage(): this returns the first MultipageDocumentPage that belongs to this series.
	**/
	public MultipageDocumentPage getFirstPage()
	{
		if (this.pages != null && this.pages.size() > 0)
			return (MultipageDocumentPage)this.pages.firstElement();
		else
			return null;
	}

	/**
	 * 	getPathEntry(): this returns the MultipageDocumentPathEntry that corresponds to the
	 * 	level and node value passed in. If one doesn't already exist,
	 *  a new one is created, added to this series, and returned.
	 *	@param int levelNumber - this is the level number for the path entry we want to return.
	 *  @param int nodeValue - this is the node value for the path entry we want to return.
	**/
	public MultipageDocumentPathEntry getPathEntry(int levelNumber, int nodeValue)
	{
		// A probe entry is built for the search. Because equality is level number plus node value,
		// every caller asking for the same pair gets one shared entry. That lets
		// findLevelsAndNodeNames name each pair once for all nodes using it.
		MultipageDocumentPathEntry pathEntry = new MultipageDocumentPathEntry(levelNumber, nodeValue);
		int index = pathEntries.indexOf(pathEntry);

		if (index > -1)
		{
			pathEntry = (MultipageDocumentPathEntry)pathEntries.elementAt(index);
		}
		else
		{
			pathEntries.addElement(pathEntry);
		}

		return pathEntry;
	}

	/**
	 * 	assembleDocumentHierarchy(): this links the nodes of the document into a hierarchy and orders them.
	**/
	public void assembleDocumentHierarchy()
	{
		// The order matters. Parents must be known before roots can be counted. The extra root
		// must exist before names are resolved so its entry gets a name. Reordering runs last,
		// over the final set of roots.
		findParentNodes();
		addMainRootNode();
		findLevelsAndNodeNames();
		reorderNodes();
	}

	/**
	 * 	findParentNodes(): this determines each node's parent node.
	**/
	public void findParentNodes()
	{
		MultipageDocumentNode aNode = null;
		int nodeCount = nodes.size();

		for (int i = 0; i < nodeCount; i++)
		{
			aNode = (MultipageDocumentNode)nodes.elementAt(i);
			aNode.findParentNode();
		}
	}

	/**
	 * 	addMainRootNode(): this is used the give the document one, single root node.
	 * If the document has more than one root node, then a root node for the document
	 * is created and all the nodes become children of it.
	**/
	public void addMainRootNode()
	{
		// A series with zero or one root node is left unchanged.
		if (getRootNodeCount() > 1)
		{
			// -1000 serves as both the level number and the node value of the extra root. It must
			// not match any real level number, or getLevel would find the wrong level.
			int mainRootNodeNumber = -1000;
			addLevel("Document", mainRootNodeNumber);
			addLevelNodeDefinition(mainRootNodeNumber, mainRootNodeNumber, getDocumentName());
			MultipageDocumentNode mainRootNode = new MultipageDocumentNode(this);
			mainRootNode.addToPath(mainRootNodeNumber, mainRootNodeNumber);
			MultipageDocumentPathEntry pathEntry = getPathEntry(mainRootNodeNumber, mainRootNodeNumber);
			// This loop runs before mainRootNode is added, so only the existing nodes receive the
			// shared entry as their first path entry. findParentNodes then runs again so they hang
			// under the new root.
			for (int i = 0; i < nodes.size(); i++)
			{
				MultipageDocumentNode aNode = (MultipageDocumentNode)nodes.elementAt(i);
				aNode.setFirstPathEntry(pathEntry);
			}
			addNode(mainRootNode);
			findParentNodes();
		}
	}

	/**
	 * 	findLevelsAndNodeNames(): this tells each path entry to determine what level and node name belongs with it.
	**/
	public void findLevelsAndNodeNames()
	{
		MultipageDocumentPathEntry aPathEntry = null;

		for (int i = 0; i < pathEntries.size(); i++)
		{
			aPathEntry = (MultipageDocumentPathEntry)pathEntries.elementAt(i);
			aPathEntry.findLevelAndNodeName(this);
		}
	}

	/**
	 * 	reorderNodes(): this reorders the nodes based on their path. Once the nodes are placed in
	 * the right order, they are used for display purposes.
	**/
	public void reorderNodes()
	{
		// Each root appends its subtree to newOrder.
		Vector newOrder = new Vector(nodes.size());
		for (int i = 0; i < nodes.size(); i++)
		{
			MultipageDocumentNode aNode = (MultipageDocumentNode)nodes.elementAt(i);
			if (aNode.isRoot())
				aNode.reorder(newOrder);
		}
		// The new order is applied only when it holds exactly as many nodes as before. Otherwise
		// the old order is kept and the mismatch is logged.
		if (newOrder.size() == nodes.size())
		{
			nodes.removeAllElements();
			for (int i = 0; i < newOrder.size(); i++)
			{
				// Re-adding through addNode renumbers node positions 0..n-1 in the new order.
				addNode((MultipageDocumentNode)newOrder.elementAt(i));
			}
		}
		else
		{
			debugOut("Problem in orderNodes(), some nodes were lost. New order nodes: " + newOrder.size() +  "Old order nodes: " + nodes.size());
		}
	}

	/**
	 * 	getRootNodeCount(): this returns the number of root nodes in the node list.
	**/
	public int getRootNodeCount()
	{
		MultipageDocumentNode aNode = null;
		int count = 0;

		for (int i = 0; i < nodes.size(); i++)
		{
			aNode = (MultipageDocumentNode)nodes.elementAt(i);
			if (aNode.isRoot())
				count++;
		}
		return count;
	}

	/**
	 * 	displayDocumentHierarchy() - this writes the full document hierarchy to the debug output.
	**/
	public void displayDocumentHierarchy()
	{
		MultipageDocumentNode aNode = null;
		StringBuffer buffer = new StringBuffer();

		buffer.append("\nDocumentID: " + getDocumentID() + ", DocumentName: " + getDocumentName() + "\n");
		for (int i = 0; i < nodes.size(); i++)
		{
			aNode = (MultipageDocumentNode)nodes.elementAt(i);
			if (aNode.isRoot())
				aNode.display(buffer, 0);
		}

		debugOut(buffer.toString());
	}

	public String getDocumentID()
	{
		return documentID;
	}

	public void setDocumentID(String documentID)
	{
		this.documentID = documentID;
	}

	public String getDocumentName()
	{
		return documentName;
	}

	public void setDocumentName(String documentName)
	{
		this.documentName = documentName;
	}

	/**
	 * Returns -1 when the series has no pages. getImageID does the same.
	 */
	public long getObjectID()
	{
		MultipageDocumentPage mpdPage = getFirstPage();
		if (mpdPage != null)
			return mpdPage.getObjectID();
		else
			return -1;
	}

	public long getImageID()
	{
		MultipageDocumentPage mpdPage = getFirstPage();
		if (mpdPage != null)
			return mpdPage.getImageID();
		else
			return -1;
	}

	/**
	 *  isReadOnly(): this returns true if the access permissions don't allow the user to edit the
	 *  metadata for this series.
	**/
	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	/**
	 *  setReadOnly(): this set how the user can access the metadata for this series.
	 * readonly - this is true if the access permissions don't allow the user to edit the metadata for this series
	**/
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 *  hasChanged(): this returns true if the metadata for the series has changed and needs to be saved.
	**/
	public boolean hasChanged()
	{
		return this.changes;
	}

	/**
	 * 	changed(): this is used when the metadata for the series changes and needs to be saved.
	**/
	public void changed()
	{
		this.changes = true;
	}

	/**
	 * 	setChanges(): this sets the changes flag for the series.
	**/
	public void setChanges(boolean changes)
	{
		this.changes = changes;
	}

	/**
	 * Only the pages Vector is trimmed; nodes, levels and path entries keep their spare capacity.
	 */
	public void trimToSize()
	{
		if (this.pages != null)
			this.pages.trimToSize();
	}

	public String getInstitutionID()
	{
		String toRet = "";
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
			toRet = page.getInstitutionID();

		return toRet;
	}

	public String getCollectionID()
	{
		String toRet = "";
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
			toRet = page.getCollectionID();

		return toRet;
	}

	public String getVCID()
	{
		// "NA" is returned when there is no first page, whereas the institution and collection IDs
		// return "".
		String toRet = "NA";
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
			toRet = page.getVCID();

		return toRet;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	public void setLinkVisibilityMode(int mode)
	{
		linkVisibilityMode = mode;
	}

	public int getLinkVisibilityMode()
	{
		return linkVisibilityMode;
	}
}
