package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Tree node that lists one server's media fields in a table.
 */
public class LunaServerMediaFieldsNode extends TableDisplayControlPanelNode
{
  protected LunaServerNode serverNode = null;
  protected String id = null;


  public LunaServerMediaFieldsNode(LunaServerNode sNode, String uid)
  {
    super(sNode.getLunaServer().getInsightAdministrator(), "Media Fields", true);

    this.serverNode = sNode;
    this.id = uid;

    // Column order must match the cell order filled in getTableData.
    columnNames = new Object[]{
      "Institution ID",
      "Unique Collection ID",
      "Collection ID",
      "Display Name",
      "Field Name"
    };
  }
  
  
  /** Loads the media fields for this node's id from the server into the table.
   */
  public void updateInformationDisplay()
  {
	// A null result shows an empty table.
	Vector mediaFields = serverNode.getLunaServer().getMediaFields(id);
	tableModel.setDataVector(getTableData(mediaFields), columnNames);
  }
  
  
  public void updateFieldStandardParentNode(LunaServerMediaField field)
  {
  }
  
  /** Allow sorting by display name, ignoring case **/
  private static Comparator fieldNameComparator = new Comparator() {
    public int compare(Object first, Object second)
    {
      return ((LunaServerMediaField)first).getDisplayName().toUpperCase().compareTo(
        ((LunaServerMediaField)second).getDisplayName().toUpperCase());
    }

  };

  /**
   * Converts the given media fields vector to a two-dimensional array for
   * display in a JTable.
   *
   * @return Object[][]
   */
  private Object[][] getTableData(Vector fields)
  {
    LunaServerMediaField mediaField = null;
	// Filtering returns a new Vector, so the server's vector is sorted only when nothing was left
	// out.
	if(fields != null && fields.size() > 0) {
	  fields = removeFieldsWithNoNames(fields);
	  Collections.sort(fields, fieldNameComparator);
	}
    // A null input gives a table with no rows rather than failing.
    Object[][] rv = new Object[fields == null ? 0 : fields.size()][columnNames.length];
    for(int i = 0; fields != null && i < fields.size(); i++)
    {
       mediaField = (LunaServerMediaField)fields.elementAt(i);
	   rv[i][0] = mediaField.getInstitutionId();
	   rv[i][1] = new Integer(mediaField.getUniqueCollectionId());
	   rv[i][2] = new Integer(mediaField.getCollectionId());
	   rv[i][3] = mediaField;
	   rv[i][4] = mediaField.getFieldName();
    }
    return rv;
  }
 
  /**
   *   Filters out fields which have no display names.
   */
  private Vector removeFieldsWithNoNames(Vector fields)
  {
    Vector rv = new Vector();
    LunaServerMediaField field = null;

    for(int i = 0; fields != null && i < fields.size(); i++)
    {
      field = (LunaServerMediaField)fields.elementAt(i);
      if(field.getDisplayName() != null &&
                 field.getDisplayName().length() > 0) {
        rv.add(field);
      }
    }
    return rv;
  }


  /*****************************************************************************
   * Gets an empty JPopupMenu.
   *
   * @return JPopupMenu
   ****************************************************************************/
   public JPopupMenu getPopup()
   {
     return new JPopupMenu();
   }
  
  
  /*****************************************************************************
   * Gets whether or not the user has access to the function this node
   * represents.
   *
   * @return boolean
   ****************************************************************************/
   public boolean hasReadPermission()
   {
     return serverNode.getAdministeredServer().getAdminAccount().
                  hasServerPermission(1);
   }
  
  
  
  /*****************************************************************************
   * Gets the Icon that represents this object in a JTree.
   *
   * @return an image Icon
   ****************************************************************************/
  public ImageIcon getIcon()
  {
    if(treeIcon == null)
    {
      treeIcon = IconMaker.createImage(
          "images/collection-server-field-standards-node-icon.gif");
    }
	return treeIcon;
  }
  
  
  
  /*****************************************************************************
   * Gets a JPopupMenu containing the options for this object for when the
   * user right clicks the mouse over it.
   *
   * @param listener This object will be used when creating JMenuItems for the
   *                 JPopupMenu.
   * @param popupSetting Passed on to the server node popup menu.
   *
   * @return JPopupMenu
   ****************************************************************************/
  public JPopupMenu getDisplayPopupMenu(ActionListener listener, int popupSetting)
  {
    return AdministeredServerNode.createServerNodePopupMenu(
               listener, popupSetting, serverNode.getAdminAccount(),
               null, null, null);
  }

  
  /*****************************************************************************
   * The ControlPanel notifies us of actions performed on this object.
   * Only the command is logged.
   * 
   * @param command Says what needs to be done with this object.
   * 
   * @param parms This vector has the parameters of the command.
   ****************************************************************************/
  public void actionPerformed(String command, java.util.Vector parms)
  {
    debugOut("Received action: " + command);
  }

  public void defaultItemAction(Object item)
  {
  }


  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }


  public static void debugOut(String s, int level)
  {
    Debug.debugOut("LunaServerMediaFieldsNode: " + s, level);
  }
}
