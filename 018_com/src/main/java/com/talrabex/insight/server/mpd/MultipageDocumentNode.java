package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Superclass for all elements of our Multi-Page Series Hierarchies.  Nodes
 * keep track of each section--or child--of the series and also keep track of
 * the parent it belongs to.  Note that in practice the parent can be thought
 * of as a container in the hierarchy.
 *
 * Note that a node is either a container or an
 * actual page ({@link MultipageDocumentPage}) in the series.
 *
 */

public class MultipageDocumentNode implements Serializable, Cloneable, Comparable
{
	static final long serialVersionUID = 5677468389416966401L;

	/** The series in which this node is found. */
	protected MultipageDocumentSeries series = null;

	/** The index of this node amongst its siblings. */
	protected int nodePosition = 0;

	/** The parent of this element. */
	protected MultipageDocumentNode parentNode = null;

	/** All children of this element.. */
	protected Vector childNodes = null;

	/** All siblings of this element (elements with the same parent). */
	protected Vector siblingNodes = null;

	/** The path followed in the hierarchy to reach this element. */
	protected Vector path = new Vector();

	/**
	 * Constructor, sets the series we belong to.
	 *
	 * @param parentSeries The series we belong to.
	 */

	public MultipageDocumentNode(MultipageDocumentSeries parentSeries)
	{
		series = parentSeries;
	}

	/**
	 * Provides a deep copy.
	 *
	 * @return The copy.
	 */

	public Object clone()
	{
		return (MultipageDocumentNode) InsightUtilities.deepCopy(this);
	}

	/**
	 * Sets the position of this element amongst its siblings.
	 *
	 * @param position This element's sibling position.
	 */

	public void setNodePosition(int position)
	{ nodePosition = position; }

	/**
	 * Sets the direct parent of this element.
	 *
	 * @param parent This element's parent.
	 */

	public void setParentNode(MultipageDocumentNode parent)
	{ parentNode = parent; }

	/**
	 * Gets the sibling position of this element.
	 *
	 * @return This element's sibling position.
	 */

	public int getNodePosition()
	{ return nodePosition; }

	/**
	 * Gets this element's parent.
	 *
	 * @return This element's parent.
	 */

	public MultipageDocumentNode getParentNode()
	{ return parentNode; }

	/**
	 * Gets the elements we contain (children).
	 *
	 * @return The elements we contain.
	 */

	public Vector getChildNodes()
	{ return childNodes; }

	/**
	 * Tests whether we are a root node.
	 *
	 * @return True if the node is a root node, else false.
	 */

	public boolean isRoot() { return getParentNode() == null; }

	/**
	 * Conveniece method to get all our siblings (elements with the same parent).
	 *
	 * @return All our siblings (elements with the same parent).
	 */

	public Vector getSiblingNodes()
	{
		if (siblingNodes == null)
		{
			if (getParentNode() != null && getParentNode().getChildNodes() != null)
			{
				siblingNodes = new Vector(getParentNode().getChildNodes().size());

				MultipageDocumentNode aSibling = null;

				for (int i = 0; i < getParentNode().getChildNodes().size(); i ++)
				{
					aSibling = (MultipageDocumentNode)getParentNode().getChildNodes().elementAt(i);
					// Identity comparison keeps this node out of its own sibling list.
					if (aSibling != this)
					{
						siblingNodes.addElement(aSibling);
					}
				}
			}
			else
			{
				siblingNodes = new Vector(0);
			}
		}

		return siblingNodes;
	}

	/**
	 * Convenience method to fetch this node's level number.
	 * This cannot return a correct result if there is no path
	 * associated with this node.  The path entry considered is
	 * the last in the path.
	 *
	 * @return The level's number.
	 */

	public int getLevelNumber()
	{
		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null)
		{
			// With an empty path these accessors return 0 or "" instead of failing.
			return 0;
		}
		else
		{
			return lastPathEntry.getLevelNumber();
		}
	}

	/**
	 * Convenience method to fetch this node's level name.
	 * This cannot return a correct result if there is no path
	 * associated with this node.  The path entry considered is
	 * the last in the path.
	 *
	 * @return The level's name.
	 */

	public String getLevelName()
	{
		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null)
		{
			return "";
		}
		else
		{
			return lastPathEntry.getLevelName();
		}
	}

	/**
	 * Convenience method to fetch this node's unique InSS1 node
	 * ID for its level.  This cannot return a correct result if
	 * there is no path associated with this node.  The path entry
	 * considered is the last in the path.
	 *
	 * @return The node's value.
	 */

	public int getNodeValue()
	{
		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null)
		{
			return 0;
		}
		else
		{
			return lastPathEntry.getNodeValue();
		}
	}

	/**
	 * Convenience method to fetch this node's name.
	 * This cannot return a correct result if there is no path
	 * associated with this node.  The path entry considered is
	 * the last in the path.
	 *
	 * @return This node's name.
	 */

	public String getNodeName()
	{
		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null)
		{
			return "";
		}
		else
		{
			return lastPathEntry.getNodeName();
		}
	}

	/**
	 * This node's "full name," i.e. the level name followed by this
	 * node's name, or its value if it has no name.
	 *
	 * @return This node's "full name".
	 */

	public String getNodeFullName()
	{
		String nodeName = getNodeName();
		// Falls back to the numeric value, so a node without a name still shows something, e.g.
		// "Volume - 3".
		if (nodeName != null && nodeName.length() > 0)
		{
			return (getLevelName() + " - " + nodeName);
		}
		else
		{
			return (getLevelName() + " - " + getNodeValue());
		}
	}

	/**
	 * Display method.
	 */

	public String toString()
	{ return getNodeFullName(); }

	/**
	 * Adds a path entry at the beginning of this section's path.
	 *
	 * @param levelNumber The level number of the path entry.
	 * @param nodeValue The node value of the path entry.
	 */

	public void setFirstPathEntry(int levelNumber, int nodeValue)
	{
		// series must be set, or this throws NullPointerException.
		setFirstPathEntry(series.getPathEntry(levelNumber, nodeValue));
	}

	/**
	 * Adds a path entry at the beginning of this section's path.
	 *
	 * @param pathEntry <code>MultipageDocumentPathEntry</code> object containing the path entry.
	 */

	public void setFirstPathEntry(MultipageDocumentPathEntry pathEntry)
	{
		path.insertElementAt(pathEntry, 0);
	}

	/**
	 * Adds a path entry onto the end of this section's path.
	 *
	 * @param levelNumber The level number of the path entry.
	 * @param nodeValue The node value of the path entry.
	 */

	public void addToPath(int levelNumber, int nodeValue)
	{
		path.addElement(series.getPathEntry(levelNumber, nodeValue));
	}

	/**
	 * Gets the path length.
	 *
	 * @return The length of this element's path.
	 */

	public int getPathLength()
	{ return path.size(); }

	/**
	 * Sets the entire path.
	 *
	 * @param newPath <code>Vector</code> object containing the path.
	 */

	public void setPath(Vector newPath)
	{
		// A null path is ignored, so path is never null after construction.
		if (newPath != null)
		{ path = newPath; }
	}

	/**
	 * Fetches the path.
	 *
	 * @return This element's path.
	 */

	public Vector getPath()
	{
		return path;
	}

	public Enumeration getPathEnum()
	{ return path.elements(); }

	/**
	 * Trims the path to remove non-straight paths.
	 */

	public void trimPath()
	{
		// Sorts by the path entries' own ordering, then keeps only the leading run of consecutive
		// level numbers. For example, levels 1,2,4,5 become 1,2.
		Collections.sort(path); //Sort it!

		int i = 0;
		int level = 0;
		boolean cutPath = false;

		while (i < path.size())
		{
			if (cutPath)
			{
				path.removeElementAt(i);
				// Once a gap is found, every later entry is removed; i stays put because removal
				// shifts the rest down.
				continue;
			}

			MultipageDocumentPathEntry pathEntry = (MultipageDocumentPathEntry)path.elementAt(i);

			if (i == 0) //get the correct level to start with
			{
				level = pathEntry.getLevelNumber();
			}

			if (pathEntry.getLevelNumber() != level)
			{
				cutPath = true;
				continue;
			}

			level ++;
			i ++;
		}
	}

	/**
	 * Compares this element's path to its siblings to find the nearest parent.
	 * This method must be called after the complete paths are set up. The parent
	 * is determined as being a node with the most path per cent match with this
	 * node's. This method will throw debug messages if it cannot find a parent.
	 */

	public void findParentNode()
	{
		// Nodes with a path of one step or none are treated as roots and get no parent.
		if (getPathLength() > 1) //we don't care for root nodes
		{
			int matchingSteps = -1;
			MultipageDocumentNode nearestAncestor = null;

			Vector nodes = series.getNodes();

			for (int i = 0; i < nodes.size(); i ++)
			{
				MultipageDocumentNode aNode = (MultipageDocumentNode)nodes.elementAt(i);

				if (aNode != this)
				{
					if (aNode.getPathLength() < getPathLength()) //only shorter paths can be ancestors
					{
						matchingSteps = comparePaths(aNode.getPath(), getPath());

						// A node is an ancestor only if its whole path is a prefix of this path.
						if (matchingSteps == aNode.getPathLength())
						{
							if (nearestAncestor == null || nearestAncestor.getPathLength() < aNode.getPathLength())
							{ nearestAncestor = aNode; }

							// A prefix one step shorter is the closest possible parent, so the
							// search stops there.
							if (nearestAncestor.getPathLength() == getPathLength() - 1)
							{ break; }
						}
					}
				}
			}

			// No ancestor, or one more than a step above, leaves a gap in the tree that is filled
			// with generated intermediate nodes.
			if (nearestAncestor == null || nearestAncestor.getPathLength() < getPathLength() - 1)
			{
				//We couldn't find a parent.
				//We may have to create some 'fake' ancestors.

				Vector missingAncestors = getMissingAncestors(
					nearestAncestor == null ? new Vector(0) : nearestAncestor.getPath(),
					getPath(), series);

				if (missingAncestors != null && missingAncestors.size() > 0)
				{
					//We have created some fake ancestors! Notify the nearest first, if any

					if (nearestAncestor != null)
					{
						// The first generated node hangs under the ancestor that was found; the
						// rest are already chained to one another by getMissingAncestors.
						nearestAncestor.registerChildNode((MultipageDocumentNode)missingAncestors.firstElement());
					}

					//The last fake ancestor should be the 'real' nearest ancestor to this node!
					nearestAncestor = (MultipageDocumentNode)missingAncestors.lastElement();

					for (int i = 0; i < missingAncestors.size(); i ++)
					{
						MultipageDocumentNode ancestor = (MultipageDocumentNode)missingAncestors .elementAt(i);
						// Generated nodes join the series so that later searches can find them as
						// ancestors.
						series.addNode(ancestor);
					}
				}
			}

			if (nearestAncestor == null)
			{
				debugOut("A parent could not be found for node "
						+ "Level-" + getLevelNumber() + "-NodeValue-" + getNodeValue()
						);
			}
			else
			{
				nearestAncestor.registerChildNode(this);
			}

			return;

		}
	}

	/**
	 * Compares two paths and returns the number of steps which match from the
	 * first step onwards.
	 *
	 * @param path1 The first path.
	 * @param path2 The path to compare it to.
	 *
	 * @return The number of steps which match from the first one onwards. If
	 * 0 is returned, the two paths do not match at all or one provided path
	 * is invalid.
	 */

	public static int comparePaths(Vector path1, Vector path2)
	{
		// Counts only the common prefix; entries are matched with equals, so entry identity does
		// not matter.
		int matchingSteps = 0;

		if (path1 != null && path2 != null)
		{
			int minLength = Math.min(path1.size(), path2.size());

			for (int i = 0; i < minLength; i ++)
			{
				MultipageDocumentPathEntry pathEntry1 = (MultipageDocumentPathEntry)path1.elementAt(i);
				MultipageDocumentPathEntry pathEntry2 = (MultipageDocumentPathEntry)path2.elementAt(i);

				if (pathEntry1.equals(pathEntry2))
				{
					matchingSteps ++;
				}
				else //to break at the first mismatching step
				{
					return matchingSteps;
				}
			}
		}

		return matchingSteps;
	}

	/**
	 * Gets "fake" ancestors which need to be created between the shorter
	 * path (the anchor) and the longer one (the target).
	 *
	 * @param path1 One of the paths.
	 * @param path2 The other path.
	 * @param series The series in which the nodes go.
	 *
	 * @return The missing ancestors.
	 */

	public static Vector getMissingAncestors(Vector path1, Vector path2, MultipageDocumentSeries series)
	{
		Vector missingAncestors = new Vector();

		MultipageDocumentPathEntry pathEntry = null;

		if (path1 != null && path2 != null && path1.size() != path2.size())
		{
			Vector anchorPath;
			Vector targetPath;

			if (path1.size() < path2.size())
			{
				anchorPath = path1;
				targetPath = path2;
			}
			else
			{
				anchorPath = path2;
				targetPath = path1;
			}

			Vector newPath = anchorPath;
			MultipageDocumentNode lastNode = null;

			// Stops one short of the target length, because the target itself is the node that
			// needs these ancestors. For example, an anchor of length 1 and a target of length 4
			// produce nodes with paths of length 2 and 3.
			for (int i = anchorPath.size(); i < targetPath.size() - 1; i ++)
			{
				pathEntry = (MultipageDocumentPathEntry)targetPath.elementAt(i);
				// Each node gets its own copy of the path, so extending newPath does not change
				// earlier nodes or the anchor.
				newPath = (Vector)newPath.clone();
				newPath.addElement(pathEntry);

				MultipageDocumentNode newNode = new MultipageDocumentNode(series);

				newNode.setPath(newPath);

				if (lastNode != null)
				{
					lastNode.registerChildNode(newNode);
				}

				lastNode = newNode;

				missingAncestors.addElement(newNode);
			}
		}

		return missingAncestors;
	}

	/**
	 * Adds a node to this node's child nodes. This updates the parental relationship
	 * both ways.
	 *
	 * @param childNode This node's child.
	 */

	public void registerChildNode(MultipageDocumentNode childNode)
	{
		if (childNode != null)
		{
			// The parent link is set even when the child is already listed; contains keeps the
			// child list free of duplicates.
			childNode.setParentNode(this);

			if (childNodes == null)
			{ childNodes = new Vector(); }

			if ( ! childNodes.contains(childNode))
			{ childNodes.addElement(childNode); }
		}
	}

	/**
	 * Gets this node's first generation ancestor, i.e. the topmost ancestor
	 * that is not the root. If this node's parent is the root or there is
	 * no parent, this node itself is returned.
	 *
	 * @return This node's first-generation ancestor.
	 */

	public MultipageDocumentNode getFirstGenerationAncestor()
	{
		MultipageDocumentNode firstGenAncestor = this;

		//Going up!

		MultipageDocumentNode traveler = getParentNode();
		// Stops below the root. A node with no parent, or whose parent is the root, returns
		// itself.
		while (traveler != null && ! traveler.isRoot())
		{
			firstGenAncestor = traveler;
			traveler = traveler.getParentNode();
		}

		return firstGenAncestor;
	}

	/**
	 * Gets the nearest page under this node. If I am a page, I return myself.
	 *
	 * @return The nearest page to this node.
	 */

	public MultipageDocumentPage getNearestPage()
	{
		if (this instanceof MultipageDocumentPage)
		{ return (MultipageDocumentPage)this; }

		MultipageDocumentPage nearestPage = null;

		//Going down!

		for (int i = 0; getChildNodes() != null && i < getChildNodes().size(); i ++)
		{
			// Depth-first search in child order; the first page found wins.
			nearestPage = ((MultipageDocumentNode)getChildNodes().elementAt(i)).getNearestPage();
			if (nearestPage != null)
			{ break; }
		}

		return nearestPage;
	}

	/**
	 * Re-orders our nodes to reflect the tree structure.
	 *
	 * @param ordering The ordered list of nodes.
	 */

	public void reorder(Vector ordering)
	{
		// Preorder: a parent always precedes its children in the ordering.
		ordering.addElement(this);

		for (int i = 0; childNodes != null && i < childNodes.size(); i ++)
		{
			MultipageDocumentNode aNode = (MultipageDocumentNode)childNodes.elementAt(i);
			aNode.reorder(ordering);
		}
	}

	/**
	 * Displays our internal structure in tree-like form.  Note that sub-child
	 * nodes fall to the right.
	 *
	 * @param sb The <code>StringBuffer</code> that will receive our output.
	 * @param beginAt The number of tabs at which to put this node.
	 */

	public void display(StringBuffer sb, int beginAt)
	{
		String indent = "\n";

		for (int i = 0; i < beginAt; i ++)
		{ indent += "\t"; }

		sb.append(indent + toString());

		for (int i = 0; childNodes != null && i < childNodes.size(); i ++)
		{
			MultipageDocumentNode aNode = (MultipageDocumentNode)childNodes.elementAt(i);
			aNode.display(sb, beginAt+1);
		}
	}

	/**
	 * Fetches our last path entry, or <code>null</code> if the path is empty.
	 */

	protected MultipageDocumentPathEntry getLastPathEntry()
	{
		if (path != null && path.size() > 0)
		{
			return (MultipageDocumentPathEntry)path.lastElement();
		}
		else
		{
			return null;
		}
	}

	public int compareTo(Object obj)
	{
		if (obj instanceof MultipageDocumentNode)
		{
			MultipageDocumentNode node = (MultipageDocumentNode)obj;

			int matchingSteps = comparePaths(getPath(), node.getPath());

			// An ancestor sorts before its descendants; equal paths compare as 0.
			if (matchingSteps == getPathLength()) //We are a direct ancestor
			{
				if (getPathLength() == node.getPathLength())
				{ return 0; }
				else
				{ return -1; } //We come first
			}
			else if (matchingSteps == node.getPathLength()) //The other is a direct ancestor
			{
				return 1; //We come later
			}
			else if (matchingSteps < getPathLength() && matchingSteps < node.getPathLength()) //the usual case
			{
				//compare the value of our paths at the matchingSteps
				return (
					((MultipageDocumentPathEntry)getPath().elementAt(matchingSteps))
					.compareTo(
							((MultipageDocumentPathEntry)node.getPath().elementAt(matchingSteps)))
				);
			}
			else
			{
				debugOut("Wrongly returning 0 from compareTo(), "
						+ "matchingSteps: " + matchingSteps
						+ ", getPathLength(): " + getPathLength()
						+ ", node.getPathLength(): " + node.getPathLength()
						);

				return 0;
			}
		}
		else
		{
			// Non-nodes are compared by their display strings.
			return (InsightUtilities.compareStrings(toString(), obj.toString()));
		}
	}

	/**
	 * Writes all debug output for this class.
	 *
	 * @param message The text to output.
	 */

	public static void debugOut(String message) { debugOut(message, Debug.HIGH); }
	public static void debugOut(String message, int level) { Debug.debugOut("MPDNode: " + message, level); }

} //MultipageDocumentNode
