package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/** 
 * This node allows administrators to add, delete, and edit a collection's media groups.
 */
public class CsMediaGroupsNode extends TableDisplayControlPanelNode
{
  /** the Collection Node with which these media groups are associated */
  protected CollectionNode collectionNode = null;

  public CsMediaGroupsNode(CollectionNode collectionNode)
  {
    // collectionNode must not be null, since it is dereferenced before the field is set.
    super(collectionNode.getCollection().getServer().getInsightAdministrator(), "Media Groups", false);

    this.collectionNode = collectionNode;

    // The order of columnNames must match the column indices filled in getTableData.
    columnNames = new Object[] { "Group Name", "GroupID", "Type", "Parent Group", "Parent VC", "Created", "Modified"};
  }
  
  /**
   * @return CollectionNode The collection node to which this menu is associated.
   */ 
  public CollectionNode getCollectionNode()
  {
    return collectionNode;
  }

  /** Updates the table of media groups managed by this node */
  public void updateInformationDisplay()
  {
    if (tableModel != null)
    {
      Integer colID = collectionNode.getCollection().getUniqueCollectionID();

      // The table is refreshed only once a tableModel exists; before that the call does nothing.
      tableModel.setDataVector(getTableData(collectionNode.getCollection().getServer().getMediaGroups(colID)), columnNames);
    }
  }

  private Object[][] getTableData(Vector mediaGroups)
  {
    Object[][] data = new Object[mediaGroups.size()][columnNames.length];

    for (int i = 0; i < mediaGroups.size(); i++)
    {
      CsMediaGroup group = (CsMediaGroup)mediaGroups.elementAt(i);

      // Column 0 holds the CsMediaGroup itself, so it is the object handed to defaultItemAction
      // and to the edit and delete commands.
      data[i][0] = group;
      data[i][1] = new Integer(group.groupID);
      data[i][2] = new Integer(group.groupType);
      // The Parent Group column shows the group's base value.
      data[i][3] = new Integer(group.base);
      data[i][4] = group.vcID;
      // SimpleDate receives the raw timestamp strings from IRGROUPS; how it handles a null or
      // malformed value decides what these cells show.
      data[i][5] = new SimpleDate(group.createdTimestamp).getFull();
      data[i][6] = new SimpleDate(group.lastModifiedTimestamp).getFull();
    }
    return data;
  }

  /** 
   * This determines which popup menu to launch when this tree node is 
   * right-clicked in the main window's tree.
   *
   * @return the new popup menu.
   */
  public JPopupMenu getPopup()
  {
    JPopupMenu myPopup = new JPopupMenu();
    
    myPopup.add(collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem(
      "New...", "New Media Group Command",
          collectionNode));

    return myPopup;
  }

  public boolean hasReadPermission()
  {
    // Read access depends on server permission 1 of the admin account.
    return 
      collectionNode.getCollectionServerNode().getAdministeredServer().
        getAdminAccount().hasServerPermission(1);
  }
  
  public ImageIcon getIcon()
  {
    if (treeIcon == null)
    {
      treeIcon = IconMaker.createImage("images/collection-server-media-groups-node-icon.gif");
    }
    return treeIcon;
  }

  public JPopupMenu getDisplayPopupMenu(ActionListener listener, int modifiers)
  {
    return AdministeredServerNode.createServerNodePopupMenu(
      listener,
      modifiers, collectionNode.getCollectionServerNode().getAdminAccount(),
      "New Media Group Command", 
      "Edit Media Group Command",
      "Delete Media Group Command");
  }

  /**
   * Allow the management of selected media groups.
   *
   * @param theCommand the command that was selected via the media groups node's popup menu.
   * @param selectedGroups all of the currently selected items in 
   * the table of media groups.
   */
  public void actionPerformed(String theCommand, Vector selectedGroups)
  {
    // The command strings must match those passed to createServerNodePopupMenu and
    // createPermittedServerMenuItem exactly, or the command is silently ignored.
    if (theCommand.equals("New Media Group Command"))
    {
      collectionNode.getCollectionServerNode().createNewMediaGroup(collectionNode.getCollection().getUniqueCollectionID());
    }
    else if (theCommand.equals("Delete Media Group Command"))
    {
      if ((selectedGroups != null) && (selectedGroups.size() > 0))
      {
        collectionNode.getCollectionServerNode().removeMediaGroups(collectionNode.getCollection().getUniqueCollectionID(), selectedGroups);
      }
    }
    else if (theCommand.equals("Edit Media Group Command"))
    {
      // Editing needs exactly one selection; with none or several, nothing happens.
      if ((selectedGroups != null) && (selectedGroups.size() == 1))
      {
        collectionNode.getCollectionServerNode().editMediaGroup((CsMediaGroup)(selectedGroups.firstElement()));
      }
    }
  }

  /** 
   * called to edit the selected media group
   */
  public void defaultItemAction(Object selectedEntity)
  {
    if (selectedEntity != null)
    {
      collectionNode.getCollectionServerNode().editMediaGroup((CsMediaGroup)selectedEntity);
    }
  }

  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  public static void debugOut(String message, int debugLevel)
  {
    Debug.debugOut("CsMediaGroupsNode: " + message, debugLevel);
  }

}
