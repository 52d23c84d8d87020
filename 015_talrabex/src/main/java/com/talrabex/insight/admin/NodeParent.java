/*
 * A tree node whose children are rebuilt on demand. refreshChildNodes asks the subclass for
 * determinants and creates a child for each through createNewNodeChild. It adds each child to the
 * tree and records it in childNodes under its index. updateNodeChild later finds a child through
 * that table to refresh its display.
 */
package com.talrabex.insight.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NodeParent extends ControlPanelNode
{

  //-- Child nodes keyed by their Integer index.
  private Hashtable childNodes = new Hashtable();


  public NodeParent(InsightAdministrator mg, String name, boolean append)
  {
    super(mg, name, append);
  }


  public void refreshChildNodes()
  {
    refreshChildNodes(true);
  }


  public void refreshChildNodes(boolean isReload)
  {
    Vector childDeterminants = null;

    if (childDeterminants == null || childDeterminants.size() == 0)
    {
      childDeterminants = getChildDeterminants();
    }

    this.removeAllChildren(); //Rebuild all child nodes of this parent from scratch.

    childNodes = new Hashtable(); //-- Just start over...


    for (Enumeration e = childDeterminants.elements(); e.hasMoreElements(); )
    {
      NodeChildDeterminant child = (NodeChildDeterminant)e.nextElement();

      NodeChild tempNode = createNewNodeChild(child.getNodeChildIndex(), child.getNodeChildName());

      if (tempNode != null)
      {
        // If createNewNodeChild returns null, that determinant is skipped. A repeated index
        // replaces the earlier table entry, while both nodes stay in the tree.
        childNodes.put(new Integer(child.getNodeChildIndex()), tempNode);

        this.add(tempNode);
      }
    }

    // Passing false skips the administrator's tree model reload for this node.
    if (isReload)
    {
      InsightAdministrator.getInsightAdministrator().reloadTreeModel(this);
    }
  }


  public abstract Vector getChildDeterminants();


  public abstract NodeChild createNewNodeChild(int childIndex, String childName);


  public void updateNodeChild(NodeChildConstituent sourceObj)
  {
    // The source's parent node ID must be a key stored by the last refresh; Hashtable.get returns
    // null otherwise.
    NodeChild childNode = (NodeChild)childNodes.get(new Integer(sourceObj.getParentNodeID()));

    childNode.updateInformationDisplay();
  }


  public Hashtable getChildNodes()
  {
    return childNodes;
  }
}
