package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

/**
* This object is a top level mpd object that contains all the information about a document series.
*/
public class MultipageDocumentSeries implements Serializable, Cloneable, CollectionKey
{
	/**
	 * Changing this value makes series serialized under the old value unreadable.
	 */
	static final long serialVersionUID = 314416825658171259L;

	public static void debugOut(String s)
	{
		debugOut(s, 3);
	}
	
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MPDSeries: " + s, level);
	}
	
	// current mode is the way we would like to show links by default. 
	public static final int LINK_MODE_HIDE = 0;
	public static final int LINK_MODE_SHOW = 1;
	public static final int LINK_MODE_OPEN = 2;	

	/**
	 * Holds one of the LINK_MODE_* values; the setter does not check the range.
	 */
	protected int linkVisibilityMode = LINK_MODE_HIDE;
	
	/** The unique identifier for the document series(MultipageDocument). */
	protected String documentID = "0";
	
	/** The name assigned to the document series.  It can be the name of the document file or an assigned name. */
	protected String documentName = "";
	
	/** The collection of pages for the document series.
		A vector is used because some of the pages can be missing from the document series. */
	protected Vector pages = new Vector();
	protected Vector nodes = new Vector();
	
	/**
	* The levels that have entries in the nodes.  Will be used to set the keywords for each 
	* level. 
	*/
	protected Vector levels = new Vector();
	
	/** The pathEntries in the pages. */
	protected Vector pathEntries = new Vector();	
	
	/** Indicates whether in read only mode or not.  Default is false. */
	protected boolean readOnly = false;
	
	protected boolean changes = false;
	
	/** The targetGroupID of the MPD target. */
	protected int targetGroupID = 0;
	
	/** The identityFieldID of the MPD target. */
	protected int identityFieldID = 0;
	
	/** The identityValue of the MPD target. */
	protected String identityValue = null;

	/** Constructor for the MultipageDocumentSeries object for saving */
	public MultipageDocumentSeries(String documentID, String documentName)
	{
		this.documentID = documentID;
		this.documentName = documentName;
	}

	public void setTargetGroupID(int targetGroupID)  { this.targetGroupID = targetGroupID; }

	public int getTargetGroupID()  { return targetGroupID; }

	public void setIdentityFieldID(int identityFieldID) { this.identityFieldID = identityFieldID; }

	public void setIdentityValue(String identityValue)  { this.identityValue = identityValue; }

	public int getIdentityFieldID() { return identityFieldID; }

	public String getIdentityValue() { return identityValue; }		

	/**
	* Deep copies the whole series.
	*/
	public Object clone()
	{
		// Pages, nodes, levels and path entries all go through deepCopy, so the copy does not
		// share this series' Vectors.
		Object copy = InsightUtilities.deepCopy(this);
		return copy;
	}

	/**
	* Adds a new level to the collection of levels without supplying an attribute flag for the level.
	* @param nodeName the name of the node(level) in the document series.
	* @param levelNumber the level of this node(level) in the document series.
	*/
	public void addLevel(String nodeName, int levelNumber)
	{
		addLevel(nodeName, levelNumber, 0);
	}

	/**
	* Adds a new level to the collection of levels.
	* @param nodeName the name of the node(level) in the document series.
	* @param levelNumber the level of this node(level) in the document series.
	* @param attribute the document level attribute
	*/
	public void addLevel(String nodeName, int levelNumber, int attribute)
	{
		addLevel(new MultipageDocumentLevel(nodeName, levelNumber, attribute));
	}

	/**
	* Adds a new node to the collection of levels.
	* @param node the level to be added.
	*/
	public void addLevel(MultipageDocumentLevel node)
	{
			if(levels == null)
				levels = new Vector();		
			
			// Uses the level's equals, so a level equal to one already present is dropped rather
			// than duplicated.
			if(!levels.contains(node))
				levels.addElement(node);
	}

	/**
	* Provides the collection of levels.
	* @return the levels.
	*/
	public Vector getLevels()
	{
			return levels;
	}

	/**
	* Gets the level(node) based on the levelNumber.
	*/
	public MultipageDocumentLevel getLevel(int levelNumber)
	{
			// look for the level with this levelNumber
			MultipageDocumentLevel foundLevel = null;
			MultipageDocumentLevel level = null;
			for(int i = 0; levels != null && i < levels.size(); i++)
			{
					level = (MultipageDocumentLevel)levels.elementAt(i);
					if(level.getLevelNumber() == levelNumber)
					{
							foundLevel = level;
							break;
					}
			}
			return foundLevel;
	}

	/**
	* Retrieves the level based on the levelNumber first.  Then adds
	* the new nodeDefinition based on the node type to the level.
	* @param levelNumber the number of the level
	* @param nodeType the node type of the level
	* @param nodeName the node name to be added to the level
	*/
	public void addLevelNodeDefinition(int levelNumber, int nodeType, String nodeName)
	{
			// Throws NullPointerException if no level has this levelNumber, so add the level
			// first, as addMainRootNode does.
			getLevel(levelNumber).addLevelNodeDefinition(nodeType, nodeName);
	}

	/**
	* Adds the new page at the end of the series and also adds it as a node.
	* @param newPage The page to be added
	*/
	public void addPage(MultipageDocumentPage newPage)
	{
			if(newPage != null)
			{
					if(pages == null)
						pages = new Vector();

					// the page position is its index in the pages
					newPage.setPagePosition(pages.size());

					// adds the new node by position
					pages.addElement(newPage);
					// Every page is also a node, so nodes holds pages and other nodes in the order
					// they were added.
					addNode(newPage);
			}
	}


	/**
	* Removes the specificed page from the series
	*/
	public void removePage(MultipageDocumentPage page)
	{
		// Only the pages Vector changes: the page stays in nodes, and the remaining pages keep
		// their old positions.
		pages.removeElement(page);
	}


	/**
	* Adds the parsed node.
	*/
	public void addNode(MultipageDocumentNode node)
	{
			if(node != null)
			{
					if(nodes == null)
						nodes =  new Vector();

					// set the position and add to vector with new position
					node.setNodePosition(nodes.size());
					nodes.addElement(node);
			}
	}

	/**
	* Gets the page with the ID pageID
	* @return null if it doesn't exist or the page.
	*/
	public MultipageDocumentPage getPage(int pageID)
	{
		MultipageDocumentPage singleNode = null;
		MultipageDocumentPage node = null;
		for(int i = 0; pages != null && i < pages.size();i++)
		{
			node = (MultipageDocumentPage)pages.elementAt(i);
			if(node.getPageID() == pageID)
			{
				singleNode = node;
				break;
			}
		}
		return singleNode;
	}
	
	public Vector getPages(){
		return pages;
	}

	/**
	* Trims the path of each page and then sorts the pages.
	*/
	public void orderPages()
	{
			// Paths are trimmed before sorting because the page ordering can depend on the path;
			// pages must not be null here.
			for(int i=0; i<pages.size(); i++)
			{
				((MultipageDocumentPage)pages.elementAt(i)).trimPath();
			}
			Collections.sort(pages);
	}

	public Vector getNodes(){
		return nodes;
	}

	/**
	* Gets the first page from the multi page document series. pages should be sorted in order before this
	* client method is called.
	* @return null if no page exists.
	*/
	public MultipageDocumentPage getFirstPage()
	{
		MultipageDocumentPage singleNode = null;
		if(pages != null && pages.size() > 0)
		{
			singleNode = (MultipageDocumentPage)pages.firstElement();
		}
		return singleNode;
	}

	/**
	* Retrieves the path entry based on the level and node type
	* @param levelNumber gets the node of this level
	* @param nodeType of this node
	* @return the node is added if it doesn't exist and returned.
	*/
	public MultipageDocumentPathEntry getPathEntry(int levelNumber, int nodeType)
	{
			MultipageDocumentPathEntry pathEntry = new MultipageDocumentPathEntry(levelNumber, nodeType);
			// Lookup relies on the entry's equals, so every caller asking for the same level and
			// node type gets one shared instance.
			int pathEntryIndex = pathEntries.indexOf(pathEntry);
			if(pathEntryIndex > -1) // already exists
			{
					// set it for return
					pathEntry = (MultipageDocumentPathEntry)pathEntries.elementAt(pathEntryIndex);
			}
			else  // didn't exist
			{
					// add new
					pathEntries.addElement(pathEntry);
			}
			return pathEntry;
	}

	/**
	* Call all the methods necessary to assemble the document hierarchy.
	*/
	public void assembleDocumentHierarchy()
	{
			// this function must be called before any other funciton to set up the parent nodes correctly.
			findParentNodes();
			
			// adds the mainRootNode to the document hierarchy
			addMainRootNode();
			
			// finds the levels and node names of the path entries
			findLevelsAndNodeNames();
			
			// orders the nodes. This must be the last method called before displaying the hierachy
			reorderNodes();
	}

	/**
	* This method is called after all the nodes have been added to the nodes and fixes
	* any issues with the parentNodes.
	*/
	public void findParentNodes()
	{
			// set parent nodes for each node
			int count = nodes.size();
			
			for(int i=0;i<count;i++)
			{
				((MultipageDocumentNode)nodes.elementAt(i)).findParentNode();			
			}
	}

	/**
	* 
	* Adds the new MainRootNode for the series
	*/
	public void addMainRootNode()
	{
			// if the number of levels[nodes] that are root nodes is more than 1, it means there are more than one
			// then we need to create a new main root node so all the others can be child nodes. This method
			// makes sure it exists
			if(getRootNodeCount() > 1)
			{
				// A level and node type of -1000 marks the synthetic root that groups several
				// roots; real levels must not use this number.
				int mainRootNodeID = -1000;
				addLevel("Document", mainRootNodeID);
				// The level must exist before this call, or addLevelNodeDefinition throws.
				addLevelNodeDefinition(mainRootNodeID, mainRootNodeID, getDocumentName());

				// create the new root node
				MultipageDocumentNode mainRootNode = new MultipageDocumentNode(this);
				mainRootNode.addToPath(mainRootNodeID, mainRootNodeID);
				// The entry is added to pathEntries if absent, so findLevelsAndNodeNames later
				// resolves it as well.
				MultipageDocumentPathEntry pathEntry = getPathEntry(mainRootNodeID, mainRootNodeID);

				// set the first pathEntry one that was just added above.
				for(int i=0; i<nodes.size(); i++)
				{
					((MultipageDocumentNode)nodes.elementAt(i)).setFirstPathEntry(pathEntry);
				}

				// adds the new node to the nodes
				addNode(mainRootNode);

				// generates the parentNodes of the path entries
				findParentNodes();
			}
	}

	/**
	* Goes through each of the pathEntries and adds the nodeName to node type's corresponding
	* level. This must be called before reordering the nodes.
	*/
	public void findLevelsAndNodeNames()
	{
			// generate the indexes for based on node type node table index
			for(int j = 0; j < pathEntries.size(); j++)
				((MultipageDocumentPathEntry)pathEntries.elementAt(j)).findLevelAndNodeName(this);
	}

	/**
	* This method reorders all the nodes from their original order to the new order given by
	* recursively reordering from each root node.
	* This actually reorders the nodes vector.
	*/
	public void reorderNodes()
	{
			// Each root appends itself and its descendants, so roots missing from isRoot or cycles
			// show up as a count mismatch below.
			Vector orderedNodes = new Vector(nodes.size());
			MultipageDocumentNode node = null;
			for(int i=0; i<nodes.size(); i++)
			{
				node = ((MultipageDocumentNode)nodes.elementAt(i));

				// only key in on the root notes
				if(node.isRoot())
				{
						// start the recursive process
						node.reorder(orderedNodes);
				}
			}

			// place the ordered nodes into the nodes collection
			if(orderedNodes.size() == nodes.size())
			{
				// Re-adding through addNode renumbers node positions to match the new order.
				nodes.removeAllElements();
				for(int j=0; j<orderedNodes.size(); j++)
				{
					addNode((MultipageDocumentNode)orderedNodes.elementAt(j));
				}
			}
			else
			{
					// On a mismatch the nodes keep their previous order and positions.
					debugOut("Problem in orderNodes(), some nodes were lost. " +
							 "New order nodes: " + orderedNodes.size() +
							 "Old order nodes: " + nodes.size());

			}
	}

	/**
	* Returns the number of root nodes set for the document series
	*/
	public int getRootNodeCount()
	{
			int count = 0;

			for(int i=0; i<nodes.size(); i++)
			{
					MultipageDocumentNode node = (MultipageDocumentNode)nodes.elementAt(i);

					// With more than one root, addMainRootNode adds a synthetic parent for them.
					if(node.isRoot())
					count++;
			}

			return count;
	}

	public void displayDocumentHierarchy()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nDocumentID: " + getDocumentID() + ", DocumentName: " + getDocumentName() + "\n");
		for(int i = 0; i < nodes.size(); i++)
		{
			MultipageDocumentNode node = (MultipageDocumentNode)nodes.elementAt(i);
			if(node.isRoot())
				node.display(buffer, 0);
		}
		debugOut(buffer.toString());
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID){
		this.documentID = documentID;
	}

	public String getDocumentName() {
			return documentName;
	}

	public void setDocumentName(String documentName){
			this.documentName = documentName;
	}
	
	public long getObjectID(){
		// Follows the first page, so the result depends on orderPages having run; -1 means there
		// are no pages.
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
		{
			return page.getObjectID();
		}
		else
		{
			return -1L;
		}
	}
	
	public long getImageID(){
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
		{
			return page.getImageID();
		}
		else
		{
			return -1L;
		}
	}
	
	public boolean isReadOnly(){
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly){
		this.readOnly = readOnly;
	}
	
	public boolean hasChanged()
	{
		return changes;
	}
	
	public void changed()
	{
		changes = true;
	}
	
	public void setChanges(boolean changes){
		this.changes = changes;
	}
	
	/**
	* Trims the pages to size so we can cache efficiently.
	*/
	public void trimToSize()
	{
		if(pages != null)
			pages.trimToSize();

		// don't do any thing with the nodes
	}

	public String getInstitutionID()
	{
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
		{
			return page.getInstitutionID();
		}
		else
		{
			// Collection key parts are empty strings when the series has no pages.
			return "";
		}
	}

	public String getCollectionID()
	{
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
		{
			return page.getCollectionID();
		}
		else
		{
			return "";
		}
	}
	
	public String getVCID()
	{
		MultipageDocumentPage page = getFirstPage();
		if(page != null)
		{
			return page.getVCID();
		}
		else
		{
			// The VCID falls back to "NA" rather than "" when there are no pages.
			return "NA";
		}
	}
	
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
	
	// links can be hidden, shown or opened by default
	public void setLinkVisibilityMode(int linkVisibilityMode)
	{
		this.linkVisibilityMode = linkVisibilityMode;
	}
	
	public int getLinkVisibilityMode()
	{
		return this.linkVisibilityMode;
	}	
}
