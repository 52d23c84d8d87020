package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class defines the display characteristics of the CcMedeApprovalLevels objects in the system.
 * <p>
 * At a glance, a CcMedeApprovalLevelsNode does not really &quot;know&quot; much, but it knows:
 * <ul>
 * <li> The collection with which it is associated
 * <li> The pop-up menu associated with a CcMedeApprovalLevelsNode in the control panel
 * <li> The string value displayed on the control panel depending on its local variables
 * </ul>
 * From within the control panel window, a CcMedeApprovalLevelsNode can display its approval levels
 * and open them for editing.
 */
public class CcMedeApprovalLevelsNode
	extends TableDisplayControlPanelNode
{

	/**
	 * This method outputs debug information to the log for the object. Each level is prepended with a
	 * predefined string for easy debugging.
	 *
	 * @param message The debug information to be displayed in the log.
	**/
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * This method outputs debug information to the log for the object. Each level is prepended with a
	 * predefined string for easy debugging.
	 *
	 * @param  message The debug information to be displayed in the log.
	 * @param level The level which the message will be output.
	**/
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(("CcMedeApprovalLevelsNode: " + message), level);
	}

	protected CollectionNode collectionNode = null;

	/**
	 * This is the constructor.
	 *
	 * @param collectionNode The collection with which this object is associated.
	 **/
	public CcMedeApprovalLevelsNode(CollectionNode collectionNode)
	{
		// The node title is fixed. collectionNode must already be attached to a collection server
		// node that has an administrator.
		super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Approval Levels" , false);

		this.collectionNode = collectionNode;

		// There are two columns. The first holds the record itself and shows the inverted level
		// through its toString. The second holds the source level as text.
		Object[] oLabels = {"Commit To Inverted Data", "Commit to Source Data"};
		columnNames = oLabels;
	}

	//---------------
	// Methods
	//-------------------

	/**
	 * Retrieves all the approval levels objects for this collection from the database and updates the Java display information.
	**/
	public void updateInformationDisplay()
	{
		Integer uniqueCollID = collectionNode.getCollection().getUniqueCollectionID();
		Vector approvalLevelsVec = collectionNode.getCollectionServerNode().getCollectionServer().getMedeApprovalLevels(uniqueCollID);
		// Each call rebuilds the whole table from the server, replacing any earlier rows.
		tableModel.setDataVector(getTableData(approvalLevelsVec), columnNames);
	}

	/**
	 * This method converts a Vector of CcMedeApprovalLevels objects to a series of Object[][] for table display.
	**/
	private Object[][] getTableData(Vector v)
	{
		Object[][] returnObj = new Object[v.size()][columnNames.length];

		for (int z = 0; z < v.size(); z++)
		{
			CcMedeApprovalLevels approvalLevelsRecord = (CcMedeApprovalLevels)v.elementAt(z);
			// The record itself is stored, not a string, so a selection or default action hands
			// back the CcMedeApprovalLevels that the casts below expect.
			returnObj[z][0] = approvalLevelsRecord;
			// The field is read directly, which works because both classes are in the same
			// package.
			returnObj[z][1] = approvalLevelsRecord.sourceDataApprovalLevel + "";
		}

		return (returnObj);
	}

	/**
	 * Returns the pop-up menu for this node.
	**/
	public JPopupMenu getPopup()
	{
		// The tree node has no popup menu. Editing goes through getDisplayPopupMenu on the table
		// display.
		return (null);
	}

	/**
	 * This method overrides ControlPanelNode's hasReadPermission() by using the collection server's permissions as a basis for its calculations. This
	 * method returns true only if the user has Read permission at the server level.
	 *
	 * @return True if the user has Read permission; false if not.
	**/
	public boolean hasReadPermission()
	{
		return (collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	/**
	 * Controls the icon that represents this object in the control panel.
	 *
	 * @return The ImageIcon of this object.
	**/
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}

		return (treeIcon);
	}

	/**
	 * Builds the pop-up menu shown for the table display of this node.
	 *
	 * @param aOwner The listener that receives the menu actions.
	 * @param removeMask The mask of menu items to remove.
	**/
	public JPopupMenu getDisplayPopupMenu(ActionListener aOwner, int removeMask)
	{
		return (AdministeredServerNode.createServerNodePopupMenu(aOwner,
									removeMask,
									collectionNode.getCollectionServerNode().getAdminAccount(),
									null,
									"Edit MEDE Approval Levels Command",
									null));
	}

	/**
	 * cmd must match the exact string passed to createServerNodePopupMenu. Only a single selection
	 * is acted on; no selection or several selected items are ignored.
	 */
	public void actionPerformed (String cmd, Vector selItems)
	{
		if (cmd.equals("Edit MEDE Approval Levels Command"))
		{
			if ((selItems != null) && (selItems.size() == 1))
			{
				collectionNode.getCollectionServerNode().editMedeApprovalLevels((CcMedeApprovalLevels)(selItems.firstElement()));
			}
		}
	}

	/**
	 * Method is called to perform the default node action which, in this case, causes this object to
	 * display a window which enables the user to edit the object's MEDE fields.
	**/
	public void defaultItemAction(Object item)
	{
		// item comes from the table rows, which hold CcMedeApprovalLevels objects in the first
		// column. A null item is ignored.
		if (item != null)
		{
			collectionNode.getCollectionServerNode().editMedeApprovalLevels((CcMedeApprovalLevels)item);
		}
	}

}
