package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class is a node in the explorer tree. It is a container for
 * admin account objects.
 */
public class AdminAccountsNode extends TableDisplayControlPanelNode
{

	/**
	 * The parent administered server node.
	 */
	protected AdministeredServerNode serverNode = null;

	/**
	 * Create a new AdminAccountsNode with the given parent administered server node.
	 * @param serverNode AdministeredServerNode The parent server node.
	 */
	public AdminAccountsNode(AdministeredServerNode serverNode)
	{
		super(serverNode.getAdministeredServer().getInsightAdministrator(),
			  "Admin Accounts",
			  false);

		this.serverNode = serverNode;

		// Set after super() because getTableData sizes each row from columnNames, and cell 0 and
		// cell 1 must stay in this column order.
		columnNames = new Object[]{ "Admin Name", "Created" };
	}

	/**
	 * Updates the information display.
	 */
	public void updateInformationDisplay()
	{
		Vector adminAccountsVector =
			serverNode.getAdministeredServer().getAdminAccounts();

		tableModel.setDataVector(getTableData(adminAccountsVector), columnNames);
	}

	/**
	 * Given a Vector of AdminAccount objects, return the data that should be displayed
	 * in the information panel table.
	 *
	 * @param adminAccountsVector Vector of AdminAccount objects
	 */
	private Object[][] getTableData(Vector adminAccountsVector)
	{
		if(adminAccountsVector == null)
		{
			// A null list shows an empty table instead of throwing.
			return new Object[0][0];
		}
		int len = adminAccountsVector.size();

		Object[][] data = new Object[len][columnNames.length];

		for(int i = 0; i < len; i++)
		{
			// Every element must be an AdminAccount, or the cast throws ClassCastException.
			AdminAccount aa = (AdminAccount)adminAccountsVector.elementAt(i);

			// The account object itself goes in the first cell, not its name, so selections handed
			// back can be cast to AdminAccount.
			data[i][0] = aa;
			SimpleDate sd = new SimpleDate(aa.createdTimestamp);

			data[i][1] = sd.getFull();
		}

		return data;
	}

	/**
	 * Get a popup menu with the standard menu items for this node.
	 *
	 * @return JPopupMenu A popup menu with the standard menu items.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		// Allow for the creation of a new admin account.
		popup.add(serverNode.getAdministeredServer().getAdminAccount().createPermittedAdminAccountMenuItem(
			"New...", "New Admin Account Command", serverNode));

		return popup;
	}

	/**
	 * Does the current admin have permission to view the contents of this tab?
	 *
	 * @return boolean True if they have permission, false otherwise.
	 */
	public boolean hasReadPermission()
	{
		return serverNode.getAdministeredServer().getAdminAccount().hasAccountPermission(1);
	}

	/**
	 * Get the icon associated with an adminAccount node.
	 *
	 * @return ImageIcon The icon image.
	 */
	public ImageIcon getIcon()
	{
		// Loaded once on first request and reused on later calls.
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/administered-server-accounts-node-icon.gif");
		}
		return treeIcon;
	}

	/**
	 * Gets the popup menu to be displayed for the tab display panel.
	 *
	 * @param listener The action listener
	 * @param totalNumSelected The number of items selected
	 * @return JPopupMenu popup
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int totalNumSelected)
	{
			return AdministeredServerNode.createAdminAccountNodePopupMenu(listener,
				totalNumSelected,
				serverNode.getAdministeredServer().getAdminAccount(),
				"New Admin Account Command","Edit Admin Account Command","Delete Admin Account Command");
	}

	/**
	 * Actions performed for this tab.
	 *
	 * @param command The command
	 * @param selections List of selected entries
	 */
	public void actionPerformed(String command, Vector selections)
	{
		// These strings must match the ones given to the popup menus exactly; an unknown command
		// does nothing.
		if(command.equals("New Admin Account Command"))
		{
			serverNode.createNewAdminAccount();
		}
		else if(command.equals("Delete Admin Account Command"))
		{
			// Delete is ignored when nothing is selected.
			if(selections != null && selections.size() > 0)
			{
				serverNode.removeAdminAccounts(selections);
			}
		}
		else if(command.equals("Edit Admin Account Command"))
		{
			// Edit runs only for exactly one selection; with several selected, nothing happens.
			if(selections != null && selections.size() == 1)
			{
				AdminAccount adminAccount = (AdminAccount)selections.firstElement();
				serverNode.editAdminAccount(adminAccount);
			}
		}
	}

	/**
	 * Handle double click action on selection.
	 * Show the admin information screen
	 *
	 * @param selection The item that was double clicked
	 */
	public void defaultItemAction(Object selection)
	{
		// A null selection is ignored; anything other than an AdminAccount throws
		// ClassCastException.
		if (selection != null)
		{
			serverNode.editAdminAccount((AdminAccount) selection);
		}
	}

	/**
	 * Print statement for debugging
	 *
	 * @param txt The message to print
	 */
	public static void debugOut(String txt)
	{
		debugOut(txt, Debug.MEDIUM);
	}

	/**
	 * Print statement for debugging
	 *
	 * @param txt The message to print
	 * @param debugLevel The level at which to print this message
	 */
	public static void debugOut(String txt, int debugLevel)
	{
		Debug.debugOut("AdminAccountsNode: " + txt, debugLevel);
	}
}
