package com.talrabex.insight.admin.lunaserver.ipranges;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class is the node for a list of LunaServerIPRanges objects.
 * 
 */

public class LunaServerIPRangesNode extends TableDisplayControlPanelNode {

	protected LunaServerNode lunaServerNode = null;

	/**
	 * Creates new LunaServerIPRangesNode
	 * 
	 * @param lunaServer -
	 *            the administered LunaServer node as the parent.
	 */
	public LunaServerIPRangesNode(LunaServerNode lunaServer) {
		super(lunaServer.getLunaServer().getInsightAdministrator(), "IP Ranges", false);

		lunaServerNode = lunaServer;

		// The column order must match the indices used in getTableData.
		columnNames = new Object[] { "Location", "Description", "Credential ID", "Start IP", "End IP",
				"Set as Default", "Minimal Animations" };
	}

	public void updateInformationDisplay() {
		Object[][] tableData = getTableData(lunaServerNode.getLunaServer().getIpRanges());
		tableModel.setDataVector(tableData, columnNames);
	}

	/**
	 * Column 0 holds the record itself, not its location text, so the selected rows handed to
	 * actionPerformed and defaultItemAction can be cast back to LunaServerIPRanges. The cell shows
	 * the location through toString.
	 */
	private Object[][] getTableData(Vector iprs) {
		Object[][] data = new Object[iprs.size()][columnNames.length];

		for (int i = 0; i < iprs.size(); i++) {
			LunaServerIPRanges ipr = (LunaServerIPRanges) iprs.elementAt(i);
			data[i][0] = ipr;
			data[i][1] = ipr.description;
			data[i][2] = new Integer(ipr.credentialId);
			data[i][3] = ipr.startIp;
			data[i][4] = ipr.endIp;
			data[i][5] = new Boolean(ipr.setAsDefault);
			data[i][6] = new Boolean(ipr.minimalClientSide);
		}

		return (data);
	}

	public JPopupMenu getPopup() {
		JPopupMenu menu = new JPopupMenu();

		// add the menu to create a new IP range if we have permission
		menu.add(lunaServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New IP Range Command",
				lunaServerNode));

		return (menu);
	}

	public boolean hasReadPermission() {
		// Read access uses server permission 1 on the administered server's admin account.
		return (lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	public ImageIcon getIcon() {
		if (treeIcon == null) {
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
		}

		return (treeIcon);
	}

	/**
	 * Gets a special menu for use within the LunaServerInsightPanel table display.
	 * 
	 * @param l -
	 *            The listener to add to the menu.
	 * @param selectionSize -
	 *            The expected number of selected items.
	 * 
	 * @return The popup menu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener l, int selectionSize) {
		// These command strings must match the ones tested in actionPerformed.
		return (AdministeredServerNode.createServerNodePopupMenu(l, selectionSize, lunaServerNode.getAdminAccount(),
				"New IP Range Command", "Edit IP Range Command", "Delete IP Range Command"));
	}

	/**
	 * Handles the actions for the popup menu for the display table.
	 * 
	 * @param commandString -
	 *            The command string for the performed action.
	 * @param selectedData -
	 *            The data that is selected in the table and should be applied by this action.
	 */
	public void actionPerformed(String commandString, Vector selectedData) {
		if (commandString.equals("New IP Range Command")) {
			lunaServerNode.createNewIpRange();
		} else if (commandString.equals("Delete IP Range Command")) {
			// Delete needs at least one selected row, and Edit needs exactly one. Any other
			// selection is ignored without a message.
			if ((selectedData != null) && (selectedData.size() > 0)) {
				lunaServerNode.removeIpRanges(selectedData);
			}
		} else if (commandString.equals("Edit IP Range Command")) {
			if ((selectedData != null) && (selectedData.size() == 1)) {
				lunaServerNode.editIpRange((LunaServerIPRanges) selectedData.firstElement());
			}
		}
	}

	/**
	 * Handles the user performing the default action on the selected item from the display table.
	 * 
	 * @param selectedItem -
	 *            the selected item.
	 */
	public void defaultItemAction(Object selectedItem) {
		if (selectedItem != null) {
			lunaServerNode.editIpRange((LunaServerIPRanges) selectedItem);
		}
	}

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("LunaServerIpRangesNode: " + s, level);
	}
}
