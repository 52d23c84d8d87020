package com.talrabex.insight.admin;

import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class represents a node in the control panel for a backend server.
 */

public abstract class AdministeredServerNode extends ControlPanelNode
														implements ActionListener
{																				 										  
	//////////////////////////////////////////////////////////////////////////////////////////
	// Public constants
	//
	public static final String OPEN_CMD_PREFIX = "Open";
	public static final String NEW_CMD_PREFIX = "New";
	public static final String EDT_CMD_PREFIX = "Edit";
	public static final String DEL_CMD_PREFIX = "Delete";
	public static final String DEFAULT_NEW_CAPTION = "New";
	public static final String DEFAULT_EDIT_CAPTION = "Edit";
	public static final String DEFAULT_DELETE_CAPTION = "Delete";


	//////////////////////////////////////////////////////////////////////////////////////////
	// Protected constants
	//
	protected static final String COMMAND_CONNECT = "Connect Command";
	protected static final String COMMAND_DISCONNECT = "Disconnect Command";
	protected static final String COMMAND_EDIT = "Edit Command";
	protected static final String COMMAND_REMOVE = "Remove Command";
	protected static final String COMMAND_EDIT_CONFIGURATION = "Edit Configuration Command";
	protected static final String COMMAND_NEW_ADMIN_ACCOUNT = "New Admin Account Command";
	protected static final String COMMAND_DELETE_ADMIN_ACCOUNT = "Delete Admin Account Command";
	protected static final String COMMAND_EDIT_ADMIN_ACCOUNT = "Edit Admin Account Command";


	//////////////////////////////////////////////////////////////////////////////////////////
	// Protected data fields
	//
	protected AdministeredServer server = null;
	protected String labelText = null;
	protected AdminAccountsNode adminAccountsNode = null;
	protected ImageIcon disconnectedIcon = null;
	protected String username = null;
	protected String password = null;


	//////////////////////////////////////////////////////////////////////////////////////////
	// Constructor level methods
	//
	/**
	 * Constructs a new instance of the AdministeredServerNode class with the specified
	 * parameter.
	 *
	 * @param server is the server used to initialize this object
	 */
	public AdministeredServerNode(AdministeredServer server)
	{
		// The server must be non-null, because its administrator and name are read before the
		// field is assigned. The node starts out labelled with the server's current name.
		super(server.getInsightAdministrator(), server.getName(), true);
		this.server = server;
	}


	/**
	 * This method must be overridden in the child class to provide it with descriptive
	 * text for this class.
	 */
	protected abstract void createInformationModel();
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Public methods - abstract methods
	//

	/**
	 * Provides this backend server node with the foreground behavior when connecting.
	 */
	public abstract void connect();
	
	/**
	 * Provides this backend server node with the foreground behavior when disconnecting.
	 */
	public abstract void disconnect();
	
	/**
	 * Provides this backend server node with the foreground behavior when editing.
	 */						
	public abstract void edit();
	

	//////////////////////////////////////////////////////////////////////////////////////////
	// Public methods - concrete methods
	//

	/**
	 * Updates the name of the server when it may have changed.
	 */
	public void refreshData()
	{
		// The label is reset from the server because the name may have been edited since the node
		// was built; reloading the tree model then lets the tree redraw this node with the new
		// text.
		this.setText(server.getName());
		server.getInsightAdministrator().reloadTreeModel(this);
	}
	

	/**
	 * Returns the AdministeredServer associated with this AdministeredServer node.
	 *
	 * @return this nodes AdministeredServer.
	 */
	public AdministeredServer getAdministeredServer()
	{
		return this.server;
	}
	

	/**
	 * This event handler method implements the ActionListener's actionPerformed method.
	 *
	 * @param evt is the ActionEvent
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// The action command strings decide which handler runs, so they must match the commands
		// set on the popup items in getPopup(). Commands with no matching branch are ignored here.
		if (evt.getActionCommand().equals(COMMAND_CONNECT))
		{
			connect();
		}
		else if (evt.getActionCommand().equals(COMMAND_DISCONNECT))
		{
			disconnect();
		}
		else if (evt.getActionCommand().equals(COMMAND_EDIT))
		{					 
			edit();
		}
		else if (evt.getActionCommand().equals(COMMAND_EDIT_CONFIGURATION))
		{
			debugOut("Edit configuration information.");
			// The configuration editing is handed to the server object, which owns its
			// configuration file properties.
			getAdministeredServer().editConfigurationFileProperties();
		}
		else if (evt.getActionCommand().equals(COMMAND_NEW_ADMIN_ACCOUNT))
		{
			debugOut("Add a new admin account.");
			createNewAdminAccount();
		}
	}



	/**
	 * This method gets the popup menu for this backend server node.
	 *
	 * @return the popup menu for this node.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem = null;

		//Connect
		menuItem = new JMenuItem("Connect");
		menuItem.setActionCommand(COMMAND_CONNECT);
		// Connect is enabled only while disconnected and Disconnect only while connected, so a
		// single popup never offers both actions at the same time.
		menuItem.setEnabled(!server.isConnected());
		menuItem.addActionListener(this);
		popup.add(menuItem);

		//Disconnect
		menuItem = new JMenuItem("Disconnect");
		menuItem.setActionCommand(COMMAND_DISCONNECT);
		menuItem.setEnabled(server.isConnected());
		menuItem.addActionListener(this);
		popup.add(menuItem);

		//Edit
		menuItem = new JMenuItem("Edit");
		menuItem.setActionCommand(COMMAND_EDIT);
		menuItem.addActionListener(this);
		popup.add(menuItem);

		//Remove
		menuItem = new JMenuItem("Remove");
		menuItem.setActionCommand(COMMAND_REMOVE);
		menuItem.addActionListener(this);
		popup.add(menuItem);

		return popup;
	}

	/**
	 * This method gets the display component for this backend server node.
	 *
	 * @return the display component for this node.
	 */
	public JComponent getDisplayComponent()
	{
		if (labelText == null)
		{
			createInformationModel();
		}
		return new JLabel(labelText);
	}


	/**
	 * This method gets the icon for this backend server node.
	 * This method should be overriden by subclasses.
	 *
	 * @return the icon for this node.
	 */
	public abstract ImageIcon getIcon();


	///////////////////////////////////////////////////////////////////////////////////////////
	// DataObject methods
	//
		
	/**
	 * Creates a new, unsaved instance of the admin account used to gain
	 * access to the remote backend server.
	 */
	public void createNewAdminAccount() 
	{
		// The new account gets the next free ID from the server connector before it is added, so
		// it does not collide with an existing account ID.
		server.addDataObject(new AdminAccount(server.getServerConnector().getNextValidAdminAccountID(), server));
	}


	/**
	 * Removes the specified admin accounts.
	 *
	 * @param adminAccounts the admin accounts to remove.
	 */
	public void removeAdminAccounts(Vector adminAccounts) 
	{
		debugOut("Removing admin accounts: " + adminAccounts);
		// Nothing is removed unless the user confirms; on "No" the display is left as it is.
		if (insightAdministrator.showYesNoConfirmDialog("Are you sure you want to delete the selected administrators?",
											  		    "Delete Confirmation"))
		{
			for (int i = 0; i < adminAccounts.size(); i++)
			{
				// Each element must be an AdminAccount, or the cast fails partway through and
				// leaves the earlier accounts already removed.
				server.removeDataObject((AdminAccount)adminAccounts.elementAt(i));
			}
			// The accounts list display is refreshed once, after all removals have finished.
			adminAccountsNode.updateInformationDisplay();
		}
	}


	/**
	 * Edits the specified admin account.
	 *
	 * @param adminAccount the admin account to edit.
	 */
	public void editAdminAccount(AdminAccount adminAccount) 
	{
		debugOut("Editing admin account: " + adminAccount);
		server.editDataObject(adminAccount);
	}


	/**
	 * Uses the default Open/New/Edit/Delete command prefixes; a null caption leaves that item out
	 * of the menu.
	 */
	public static JPopupMenu createServerNodePopupMenu(ActionListener listener, 
													   int adminLevel, AdminAccount adminAccount, 
													   String newCaption, String editCaption,
													   String delCaption)
	{
		return createServerNodePopupMenu(listener, adminLevel, adminAccount, 
									     NEW_CMD_PREFIX, newCaption,
									     EDT_CMD_PREFIX, editCaption,
									     DEL_CMD_PREFIX, delCaption);
	}


	public static JPopupMenu createServerNodePopupMenu(ActionListener listener, 
													   int adminLevel, AdminAccount adminAccount, 
													   String newCmdPrefix, String newCaption,
													   String editCmdPrefix, String editCaption,
													   String delCmdPrefix, String delCaption)
	{ 
		JMenuItem menuItem = null;
		JPopupMenu popup = new JPopupMenu();

		// A null caption skips the item completely, so callers can build menus with any subset of
		// New, Edit and Delete.
		if (newCaption != null)
		{
			menuItem = adminAccount.createPermittedServerMenuItem(newCmdPrefix, newCaption, listener);
			popup.add(menuItem);
		}
		
		if (editCaption != null)
		{
			menuItem = adminAccount.createPermittedServerMenuItem(editCmdPrefix, editCaption, listener);
			// Editing is only enabled for level 1
			if (adminLevel != 1)
			{
				menuItem.setEnabled(false);
			}
			popup.add(menuItem);
		}

		if (delCaption != null)
		{
			menuItem = adminAccount.createPermittedServerMenuItem(delCmdPrefix, delCaption, listener);
			// Deleting is disabled for level 0
			if (adminLevel == 0)
			{
				menuItem.setEnabled(false); 
			}
			popup.add(menuItem);
		}

		return popup;
	}


	/**
	 * Unlike the server node menu, all three items are always added, so none of the captions may
	 * be null here. The same level rules for Edit and Delete apply.
	 */
	public static JPopupMenu createAdminAccountNodePopupMenu(ActionListener listener, 
															 int adminLevel, AdminAccount adminAccount, 
														  	 String newCaption, String editCaption,
														  	 String delCaption)
	{ 
		JMenuItem menuItem = null;
		JPopupMenu popup = new JPopupMenu();

		menuItem = adminAccount.createPermittedAdminAccountMenuItem(NEW_CMD_PREFIX, 
																	newCaption, listener);
		popup.add(menuItem);

		menuItem = adminAccount.createPermittedAdminAccountMenuItem(EDT_CMD_PREFIX, 
																	editCaption, listener);
		if (adminLevel != 1)
		{
			menuItem.setEnabled(false);
		}
		popup.add(menuItem);

		menuItem = adminAccount.createPermittedAdminAccountMenuItem(DEL_CMD_PREFIX, 
																	delCaption, listener);
		if (adminLevel == 0)
		{
			menuItem.setEnabled(false);
		}
		popup.add(menuItem);

		return popup;
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// Static Debugging Methods
	//
	 
	/**
	 * Convenience method for calling debugOut() without a level parameter.
	 *
	 * @param message is the String to output
	 */
	public static void debugOut(String message)
	{
  		// Level 2 is the default verbosity for this class's messages.
  		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Outputs a string through Debug.
	 *
	 * @param message the String to output.
	 * @param level the verbosity level of the given message.
	 */
	public static void debugOut(String message, int level)
	{
		// The class name prefix lets this node's output be told apart in the shared debug log.
		Debug.debugOut("AdministeredServerNode: " + message, level);
	}

}
