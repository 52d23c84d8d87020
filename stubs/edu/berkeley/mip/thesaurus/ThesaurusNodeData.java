// Stand-in for edu.berkeley.mip.thesaurus.ThesaurusNodeData of the UC Berkeley MIP library (not
// served by any registry): one node of a lexicon tree, numbered by a depth-first walk (the left and
// right visit numbers bracket the node's subtree).
package edu.berkeley.mip.thesaurus;

import java.io.Serializable;

public class ThesaurusNodeData implements Serializable
{
	protected String term;
	protected int nodeId;
	protected int parentNodeId;
	protected int leftVisit;
	protected int rightVisit;
	protected int depth;
	protected int totalChildCount;

	public ThesaurusNodeData(String term, int nodeId, int parentNodeId, int leftVisit, int rightVisit, int depth,
		int totalChildCount)
	{
		this.term = term;
		this.nodeId = nodeId;
		this.parentNodeId = parentNodeId;
		this.leftVisit = leftVisit;
		this.rightVisit = rightVisit;
		this.depth = depth;
		this.totalChildCount = totalChildCount;
	}

	/** The node's term. */
	public String string() { return term; }
	public int getNodeId() { return nodeId; }
	public int getParentNodeId() { return parentNodeId; }
	public int getLeftVisit() { return leftVisit; }
	public int getRightVisit() { return rightVisit; }
	public int getDepth() { return depth; }
	public int getTotalChildCount() { return totalChildCount; }
}
