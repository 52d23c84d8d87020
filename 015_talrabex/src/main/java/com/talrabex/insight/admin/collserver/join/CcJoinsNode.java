package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Control panel node under a collection node that offers menus for managing the collection's record and field joins.
 */

public class CcJoinsNode extends TableDisplayControlPanelNode implements NodeChild
{
	//~ Instance fields --------------------------------------------------------------------------------------------------------

  /** The Collection Node under which this Joins Node instance lies. */
  protected CollectionNode collectionNode = null;

	/** Tells this node in which
	position (Ascending) it comprises the parent node. */
	protected int nodeChildIndex = 0;

	//~ Methods ----------------------------------------------------------------------------------------------------------------

  /**
   * Prints the passed String to System.out if Debug is turned on.
   * @param str String debug information to be printed.
   */
  public static void debugOut(String str)
  {
    debugOut(str, Debug.MEDIUM);
  }

  /**
   * Prints the passed String to System.out if Debug is turned on with the passed Debug level.
   * @param str String debug information to be printed.
   * @param debugLevel int debugging level that is required to print str.
   */
  public static void debugOut(String str, int debugLevel)
  {
    Debug.debugOut("CcJoinsNode: " + str, debugLevel);
  }

	/**
	 * Constructor for creating this node in a control panel.
	 */
	public CcJoinsNode(CollectionNode collectionNode, int childIndex)
  {
    super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Edit joins", false);
		
    this.collectionNode = collectionNode;
		this.nodeChildIndex = childIndex;
	}

  public void updateInformationDisplay()
  {
    //do nothing
  }

	public JPopupMenu getPopup()
	{
		JPopupMenu popMenu = new JPopupMenu();

    // The record joins item is offered only when the server reports Mede enabled; the field joins
    // item is always present.
    if(collectionNode.getCollectionServerNode().getCollectionServer().isMedeEnabled())
    {
      // The command strings must match what the collection node handles. Which one appears also
      // depends on the account's permissions, as checked by createPermittedServerMenuItem.
      popMenu.add(collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("Manage Record Joins", "Edit-inscribe-joins", collectionNode));
    }
    popMenu.add(collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("Manage Field Joins", "Edit-insight-joins", collectionNode));

		return popMenu;
	}

  public boolean hasReadPermission()
  {
		// The node is readable only when the administered server's account holds server permission
		// 1.
		return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
  }

	/**
	 * Returns the icon for the joins tree node.
	 * @return ImageIcon for the joins tree node.
	 */
	public ImageIcon getIcon()
	{
    // The icon is loaded on first request and then cached in treeIcon.
    if(treeIcon == null)
    {
      treeIcon = IconMaker.createImage("images/collection-server-joins-node-icon.gif");
    }

    return treeIcon;
	}

	/**
	 * Returns the position in the parent node that this NodeChild object
	 * comprises.
	 * @return the position in the parent node that this NodeChild object comprises.
	 */
	public int getDeterminantIndex()
	{
		return nodeChildIndex;
	}

  public JPopupMenu getDisplayPopupMenu(ActionListener listener, int rowNum)
  {
    return null;
  }

  public void actionPerformed(String command, Vector data) {}
  public void defaultItemAction(Object source) {}
}
