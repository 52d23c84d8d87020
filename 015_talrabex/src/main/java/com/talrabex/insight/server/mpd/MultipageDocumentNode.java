package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Title: MultipageDocumentNode</p> <p>Description: Represents a node in a multi-page document. A document is a
 * hierarchy of nodes, gauged by "level" and downward "path", with each node possessing a title and numeric
 * reference.</p>
 */

public class MultipageDocumentNode
	implements Serializable, Cloneable, Comparable
{
	static final long serialVersionUID = 5677468389416966401l;

	public static void debugOut(String text) {

		debugOut(text, 3);
	}

	public static void debugOut(String text, int level) {

		Debug.debugOut("MPDNode: " + text, level);
	}

	/**
	 * <p>Description: Compare two lists of MultipageDocumentPathEntry objects to determine the number of leading levels
	 * which the two lists share.</p>
	 * @param a a valid List of MultipageDocumentPathEntry objects
	 * @param b a valid List of MultipageDocumentPathEntry objects
	 * @return the index of the list position at which the two lists diverge
	 */

	public static int comparePaths(Vector a, Vector b) {

		// Returns the count of leading equal entries; for example [A,B,C] against [A,B,D] gives 2.
		// Either list null gives 0.
		int i = 0;

		if (a != null && b != null) {

			int paths = Math.min(a.size(), b.size());

			for (i = 0; i < paths; i++) {

				if (!((MultipageDocumentPathEntry)a.elementAt(i))
						.equals((MultipageDocumentPathEntry)b.elementAt(i))) {

					break;
				}
			}
		}

		return i;
	}

	/**
	 * <p>Description: The series may not contain all of the MultipageDocumentNode objects which theoretically exist for
	 * the given hierarchy; find nodes which will fill out the hierarchy.</p>
	 * @param a a valid List of MultipageDocumentPathEntry objects
	 * @param b a valid List of MultipageDocumentPathEntry objects
	 * @param series the MultipageDocumentSeries from which ancestors are wrapped up
	 * @return a Vector of MultipageDocumentNode objects which represent ancestors of the two given paths missing from
	 * the MultipageDocumentSeries instance
	 */

	public static Vector getMissingAncestors(Vector a, Vector b, MultipageDocumentSeries series) {

		Vector ancestors = new Vector();

		if (a != null && b != null) {

			if (a.size() != b.size()) {

				Vector shorter, longer;

				// figure out which list is the shorter

				if (a.size() < b.size()) {

					shorter = a;
					longer = b;
				}
				else {

					shorter = b;
					longer = a;
				}

				// Each step clones before appending, so every new node owns a separate path and
				// the input lists are never altered.
				Vector pathCopy = shorter;
				MultipageDocumentNode curNode = null;
				MultipageDocumentNode lastNode = null;
				MultipageDocumentPathEntry pathEntry = null;

				for (int i = shorter.size(); i < longer.size() - 1; i++) {

					pathEntry = (MultipageDocumentPathEntry)longer.elementAt(i);

					pathCopy = (Vector)pathCopy.clone();

					// add the next entry to the copy

					pathCopy.addElement(pathEntry);

					curNode = new MultipageDocumentNode(series);

					// set its path to the extended copy

					curNode.setPath(pathCopy);

					if (lastNode != null) {

						lastNode.registerChildNode(curNode);
					}

					lastNode = curNode;

					// add a new ancestor to the Vector

					ancestors.addElement(curNode);
				}
			}
		}

		return ancestors;
	}

	/**
	 * siblingNodes is cached on first use and not rebuilt if the parent's children change
	 * afterwards.
	 */
	protected MultipageDocumentSeries series = null;
	protected int nodePosition = 0;
	protected MultipageDocumentNode parentNode = null;
	protected Vector childNodes = null;
	protected Vector siblingNodes = null;
	protected Vector path = new Vector();

	/**
	 * <p>Description: Constructor which accepts a reference to a MultipageDocumentSeries instance.</p>
	 * @param series the MultipageDocumentSeries object this node belongs to
	 */

	public MultipageDocumentNode(MultipageDocumentSeries series) {

		this.series = series;
	}

	public Object clone() {

		// Deep copy, so the clone carries its own copies of series, parent and child references
		// rather than sharing them.
		return (MultipageDocumentNode)InsightUtilities.deepCopy(this);
	}

	public void setNodePosition(int pos) {

		nodePosition = pos;
	}

	public void setParentNode(MultipageDocumentNode node) {

		parentNode = node;
	}

	public int getNodePosition() {

		return nodePosition;
	}

	public MultipageDocumentNode getParentNode() {

		return parentNode;
	}

	public Vector getChildNodes() {

		return childNodes;
	}

	public boolean isRoot() {

		return (getParentNode() == null);
	}

	public Vector getSiblingNodes() {

		if (siblingNodes == null) {

			if (getParentNode() != null && getParentNode().getChildNodes() != null) {

				siblingNodes = new Vector(getParentNode().getChildNodes().size());

				MultipageDocumentNode curSibling = null;

				for (int i = 0; i < getParentNode().getChildNodes().size(); i++) {

					curSibling = (MultipageDocumentNode)getParentNode().getChildNodes().elementAt(i);

					// verify that the sibling node isn't this node

					if (curSibling != this) {

						siblingNodes.addElement(curSibling);
					}
				}
			}
			else {

				siblingNodes = new Vector(0);
			}
		}

		return siblingNodes;
	}

	public int getLevelNumber() {

		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null) {

			return 0;
		}

		return lastPathEntry.getLevelNumber();
	}

	public String getLevelName() {

		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null) {

			return "";
		}

		return lastPathEntry.getLevelName();
	}

	public int getNodeValue() {

		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null) {

			return 0;
		}

		return lastPathEntry.getNodeValue();
	}

	public String getNodeName() {

		MultipageDocumentPathEntry lastPathEntry = getLastPathEntry();

		if (lastPathEntry == null) {

			return "";
		}

		return lastPathEntry.getNodeName();
	}

	/**
	 * Falls back to the numeric node value when the node has no name, e.g. "Chapter - 3".
	 */
	public String getNodeFullName() {

		String nodeName = getNodeName();

		if (nodeName != null && nodeName.length() > 0) {

			return getLevelName() + " - " + nodeName;
		}
		else {

			return getLevelName() + " - " + getNodeValue();
		}
	}

	public String toString() {

		return getNodeFullName();
	}

	public void setFirstPathEntry(int levelNumber, int value) {

		setFirstPathEntry(series.getPathEntry(levelNumber, value));
	}

	/**
	 * Entries are inserted at the front, so calls must be made from the deepest level upward.
	 */
	public void setFirstPathEntry(MultipageDocumentPathEntry pathEntry) {

		path.insertElementAt(pathEntry, 0);
	}

	public void addToPath(int levelNumber, int value) {

		path.addElement(series.getPathEntry(levelNumber, value));
	}

	public int getPathLength() {

		return path.size();
	}

	/**
	 * The given Vector is stored, not copied; a null argument keeps the current path.
	 */
	public void setPath(Vector path) {

		if (path != null) {

			this.path = path;
		}
	}

	public Vector getPath() {

		return path;
	}

	public Enumeration getPathEnum() {

		return path.elements();
	}

	/**
	 * Sorts the path, then keeps only the run of consecutive levels starting at the first entry.
	 * Example: levels 1,2,4,5 become 1,2.
	 */
	public void trimPath() {

		Collections.sort(path);

		// make sure the path doesn't have any gaps (levels not connected to the
		// path); everything from the first gap on is removed

		boolean gapDetected = false;
		MultipageDocumentPathEntry curPathEntry = null;
		int i = 0;
		int expectedLevel = 0;

		while (i < path.size()) {

			if (gapDetected) {

				path.removeElementAt(i);

				continue;
			}

			curPathEntry = (MultipageDocumentPathEntry)path.elementAt(i);

			if (i == 0) {

				expectedLevel = curPathEntry.getLevelNumber();
			}

			// No increment on a gap; the loop repeats at i, and the gapDetected branch removes
			// this and every later entry.
			if (curPathEntry.getLevelNumber() != expectedLevel) {

				gapDetected = true;

				continue;
			}

			expectedLevel++;
			i++;
		}
	}

	/**
	 * <p>Description: Call this method to detect the parent of this node by traversing the series containing this node.
	 * </p>
	 */

	public void findParentNode() {

		if (getPathLength() > 1) {

			Vector nodes = series.getNodes();
			MultipageDocumentNode curNode = null;
			MultipageDocumentNode candidateParent = null;
			int sharedLevels = 0;
			Vector missingAncestors = null;

			for (int i = 0; i < nodes.size(); i++) {

				curNode = (MultipageDocumentNode)nodes.elementAt(i);

				if (curNode != this && curNode.getPathLength() < getPathLength()) {

					sharedLevels = comparePaths(curNode.getPath(), getPath());

					if (sharedLevels == curNode.getPathLength()) {

						if (candidateParent == null || candidateParent.getPathLength() < curNode.getPathLength()) {

							// always keep the longest matching path

							candidateParent = curNode;
						}

						// A prefix one entry shorter than this path cannot be beaten, so the scan
						// can stop early.
						if (candidateParent.getPathLength() == getPathLength() - 1) {

							// we have the deepest parent in the series for this
							// node

							break;
						}
					}
				}
			}

			if ((candidateParent == null) || (candidateParent.getPathLength() < getPathLength() - 1)) {

				// Without any candidate, ancestors are built from an empty path, so the first one
				// created is a top-level node with a single-entry path.
				missingAncestors = getMissingAncestors((candidateParent == null) ? new Vector(0) : candidateParent
						.getPath(), getPath(), series);

				if (missingAncestors != null && missingAncestors.size() > 0) {

					if (candidateParent != null) {

						// attach the topmost missing ancestor to the existing
						// candidate parent

						candidateParent.registerChildNode((MultipageDocumentNode)missingAncestors.firstElement());
					}

					// The deepest created ancestor is one level above this node and becomes its
					// parent.
					candidateParent = (MultipageDocumentNode)missingAncestors.lastElement();

					// register all of the ancestor nodes with the series

					for (int i = 0; i < missingAncestors.size(); i++) {

						MultipageDocumentNode node = (MultipageDocumentNode)missingAncestors.elementAt(i);

						series.addNode(node);
					}
				}
			}

			if (candidateParent == null) {

				debugOut("A parent could not be found for node Level-" + getLevelNumber() + "-NodeValue-"
						+ getNodeValue());

				return;
			}

			// add this node as a child to its new parent.

			candidateParent.registerChildNode(this);
		}
	}

	public void registerChildNode(MultipageDocumentNode node) {

		if (node != null) {

			// set the child node's new parent

			node.setParentNode(this);

			// register the child node with the parent

			if (childNodes == null) {

				childNodes = new Vector();
			}

			// contains() uses equals(), so registering the same child twice adds it once; the
			// parent link is still overwritten.
			if (!childNodes.contains(node)) {

				childNodes.addElement(node);
			}
		}
	}

	/**
	 * Returns the ancestor just below the root; a root node, or a direct child of the root,
	 * returns itself.
	 */
	public MultipageDocumentNode getFirstGenerationAncestor() {

		MultipageDocumentNode ancestor = this;
		MultipageDocumentNode curNode = getParentNode();

		while (curNode != null && !curNode.isRoot()) {

			ancestor = curNode;
			curNode = curNode.getParentNode();
		}

		return ancestor;
	}

	/**
	 * Depth-first: the first page found in child order wins, and null means no page below this
	 * node.
	 */
	public MultipageDocumentPage getNearestPage() {

		if (this instanceof MultipageDocumentPage) {

			return (MultipageDocumentPage)this;
		}

		MultipageDocumentPage nearestPage = null;
		MultipageDocumentNode curNode = null;

		for (int i = 0; getChildNodes() != null && i < getChildNodes().size(); i++) {

			curNode = (MultipageDocumentNode)getChildNodes().elementAt(i);

			if ((nearestPage = curNode.getNearestPage()) != null) {

				break;
			}
		}

		return nearestPage;
	}

	/**
	 * Appends this node, then its subtree, in pre-order, into the caller's Vector.
	 */
	public void reorder(Vector nodes) {

		nodes.addElement(this);

		for (int i = 0; childNodes != null && i < childNodes.size(); i++) {

			((MultipageDocumentNode)childNodes.elementAt(i)).reorder(nodes);
		}
	}

	public void display(StringBuffer out, int level) {

		String pad = "\n";

		for (int i = 0; i < level; i++) {

			pad += "\t";
		}

		out.append(pad + toString());

		for (int i = 0; childNodes != null && i < childNodes.size(); i++) {

			((MultipageDocumentNode)childNodes.elementAt(i)).display(out, level + 1);
		}
	}

	/**
	 * A path that is a prefix of another sorts first, so parents come before children; otherwise
	 * the first differing entry decides.
	 */
	public int compareTo(Object obj) {

		if (obj instanceof MultipageDocumentNode) {

			MultipageDocumentNode node = (MultipageDocumentNode)obj;
			int k = MultipageDocumentNode.comparePaths(getPath(), node.getPath());

			if (k == getPathLength()) {

				if (getPathLength() == node.getPathLength()) {

					return 0;
				}
				else {

					return -1;
				}
			}
			else if (k == node.getPathLength()) {

				return 1;
			}
			else if (k < getPathLength() && k < node.getPathLength()) {

				// compare the two path entries themselves to figure out their
				// order

				return ((MultipageDocumentPathEntry)getPath().elementAt(k)).compareTo((MultipageDocumentPathEntry)node
						.getPath().elementAt(k));
			}
			else {

				// should not happen

				debugOut("Wrongly returning 0 from compareTo(), matchingSteps: " + k + ", getPathLength(): "
						+ getPathLength() + ", node.getPathLength(): " + node.getPathLength());

				return 0;
			}
		}
		else {

			// Objects that are not nodes are compared by their display strings.
			return InsightUtilities.compareStrings(toString(), obj.toString());
		}
	}

	protected MultipageDocumentPathEntry getLastPathEntry() {

		if (path != null && path.size() > 0) {

			return (MultipageDocumentPathEntry)path.lastElement();
		}
		else {

			return null;
		}
	}
}
