package com.talrabex.insight.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node that rebuilds its children from getChildDeterminants and keeps them in a table keyed by
 * determinant index. updateNodeChild throws NullPointerException when no child matches the
 * constituent's ID.
 */
public abstract class NodeParent extends ControlPanelNode
{

    /**  Collection containing references to all child nodes. */
    private Hashtable childNodes = new Hashtable();

    /**
     * Constructs a new NodeParent.
     */
    public NodeParent(InsightAdministrator root, String name,
                      boolean expanded)
    {
        super(root, name, expanded);
    }

    /** Refreshes all the node's child nodes. */
    public void refreshChildNodes()
    {
        this.refreshChildNodes(true);
    }

    /**
     * Refreshes all the node's child nodes.
     *
     * @param  reload  whether the InsightAdministrator should reload the
     *                 displayed tree
     */
    public void refreshChildNodes(boolean reload)
    {
        Vector determinants = null;
        Enumeration detEnumeration = null;

        // determinants is always null at this point, so the list is fetched fresh on every
        // refresh. A null return fails at elements() below.
        if ( (determinants == null) || (determinants.size() == 0))
        {
            determinants = this.getChildDeterminants();
        }

        // Both the tree children and the lookup table are cleared before rebuilding, so children
        // from a previous refresh can no longer be reached through updateNodeChild.
        this.removeAllChildren();
        childNodes = new Hashtable();

        detEnumeration = determinants.elements();
        while (detEnumeration.hasMoreElements())
        {
            NodeChildDeterminant currDeterminant = (NodeChildDeterminant)detEnumeration.nextElement();

            NodeChild currChild = this.createNewNodeChild(currDeterminant.getNodeChildIndex(), currDeterminant.getNodeChildName());
            // When two determinants share an index, both children join the tree but only the later
            // one stays in the table.
            childNodes.put(new Integer(currDeterminant.getNodeChildIndex()), currChild);
            this.add(currChild);
        }

        // With false, the displayed tree is not reloaded, and the caller must reload it for the
        // new children to appear.
        if (reload)
            InsightAdministrator.getInsightAdministrator().reloadTreeModel(this);
    }

    /**
     * Returns a Vector containing all the NodeChildDeterminants to be used in
     * generating node-child connections.  This method is called within the
     * method refreshChildNodes().
     *
     * @return a Vector containing all the NodeChildDeterminant objects to
     *         be used for this NodeParent instance.
     */
    public abstract Vector getChildDeterminants();

    /** Creates a new instance of the node's specified child. */
    public abstract NodeChild createNewNodeChild(int index, String name);

    /**
     * Updates a NodeChild's display information.
     *
     * @param  constituent  the object containing the configuration information
     *                      the parent wants to set to the child
     */
    public void updateNodeChild(NodeChildConstituent constituent)
    {
        ((NodeChild)childNodes.get(new
                                   Integer(constituent.getParentNodeID())))
                                   .updateInformationDisplay();
    }

    /** Gets the node's child node list. */
    public Hashtable getChildNodes()
    {
        // Returns the live table. Every refresh replaces it, so a reference held from before a
        // refresh goes stale.
        return childNodes;
    }

}
