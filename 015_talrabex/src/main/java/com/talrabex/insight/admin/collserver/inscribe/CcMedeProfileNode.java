package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.NodeParent;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class CcMedeProfileNode extends NodeParent
{
    protected CollectionServerNode collectionServerNode = null;

    //******************************************************************************
    //  Constructor
    //******************************************************************************

    public CcMedeProfileNode(CollectionServerNode collectionServerNode)
    {
        super(collectionServerNode.getCollectionServer().getInsightAdministrator(),
              "Inscribe Profile Privileges",
              true);

        this.collectionServerNode = collectionServerNode;

        // Builds children at construction, so collectionServerNode has to be assigned first;
        // getChildDeterminants and createNewNodeChild read it.
        refreshChildNodes(false);
    }

    /** This method returns a vector of this node's children determinants (which may be any object). */
    public Vector getChildDeterminants()
    {
        //get all the configurations from the collection server
        return collectionServerNode.getCollectionServer().getConfigurations(true);
    }

    /** This method returns a new node child made from a retrieved determinant. */
    public NodeChild createNewNodeChild(int id, String name)
    {
        //no privileges node for the personal collections configuration
        if (!name.equals("Personal Collections"))
        {
            return new CcMedeProfileNodeChild(getCollectionServerNode().getCollectionServer().getInsightAdministrator(),
                                               this, id, name, false);
        }
        else
        {
            return null;
        }
    }

    /** This method returns an empty display component. */
    public JComponent getDisplayComponent()
    {
        return new JLabel();
    }

    public JPopupMenu getPopup()
    {
        return null;
    }

    /** Whether the administrator account has server read permission. */
    public boolean hasReadPermission()
    {
        // Asks the admin account for server permission bit 1.
        return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    public ImageIcon getIcon()
    {
        // The icon is created once and cached in treeIcon for later calls.
        if (treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
        }
        return treeIcon;
    }

    //************************************************************************
    //  Getter/setter methods
    //************************************************************************

    public CollectionServerNode getCollectionServerNode()
    {
        return collectionServerNode;
    }

    //**********************************************************************
    //  Debug methods
    //**********************************************************************

    /** Prints a debug message that is debug level = 2 */
    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }

    /** Prints out a debug message*/
    public static void debugOut(String text, int debugLevel)
    {
        Debug.debugOut("CcMedeProfileNode: " + text, debugLevel);
    }
}
