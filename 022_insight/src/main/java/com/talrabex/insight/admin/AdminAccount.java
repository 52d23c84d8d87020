package com.talrabex.insight.admin;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class AdminAccount extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	/** bitwise permission flags */
	public static final int SERVER_ADMIN_READ = 1;
	/**
	 * Every action flag includes the read bit 1, so granting edit, add, delete or task-master also
	 * grants read. hasServerPermission(SERVER_ADMIN_EDIT) checks both bits: with permissions 2
	 * alone, (2 & 3) == 3 is false.
	 */
	public static final int SERVER_ADMIN_EDIT = 1|2;
	public static final int SERVER_ADMIN_ADD = 1|4;
	public static final int SERVER_ADMIN_DELETE = 1|8;
	public static final int SERVER_ADMIN_TASK_MASTER = 1|16;

	/**
	 * Account flags use the same bit values as the server flags but live in a separate int,
	 * accountAdminPermissions, so the two sets never collide.
	 */
	public static final int ACCOUNT_ADMIN_READ = 1;
	public static final int ACCOUNT_ADMIN_EDIT = 1|2;
	public static final int ACCOUNT_ADMIN_ADD = 1|4;
	public static final int ACCOUNT_ADMIN_DELETE = 1|8;

	protected int adminID;
	protected AdministeredServer server;

	protected String username = "";
	protected String password = "";
	protected int serverAdminPermissions = 0;
	protected int accountAdminPermissions = 0;

	// edit component stuff
	private boolean serverRead = false;
	private boolean serverEdit = false;
	private boolean serverAdd = false;
	private boolean serverDelete = false;
	private boolean serverTaskMaster = false;
	private boolean accountRead = false;
	private boolean accountEdit = false;
	private boolean accountAdd = false;
	private boolean accountDelete = false;

	/** the edit component in the AdminEditDialog */
	protected AdminAccountEditComponent editComponent = null;

	/*********************************************************************************************
	 *  Creates an AdminAccount
	 *
	 *  @param username - the account name
	 * @param password - the account password
	 * @param serverAdminPermissions - the AdministeredServer permissions
	 * @param accountAdminPermissions - the AdminAccount permissions
	 */
	public AdminAccount(AdministeredServer server, int adminID,
						String username, String password,
						int serverAdminPermissions,
						int accountAdminPermissions)
	{
		this.server = server;
		this.adminID = adminID;

		this.username = username;
		this.password = password;
		this.serverAdminPermissions = serverAdminPermissions;
		this.accountAdminPermissions = accountAdminPermissions;

		loadPermissions();
	}


	/** convenience constructor for use during edit */
	public AdminAccount(int adminID, AdministeredServer server)
	{
		this.adminID = adminID;
		this.server = server;
	}


	/**
	 * @return String - The account username.
	 */
	public String toString()
	{
		return getName();
	}

	/*********************************************************************************************
	 *  Gets the Name of this AdminAccount
	 *
	 *  @return String - the account username.
	 */
	public String getName()
	{
		return username;
	}

	/*********************************************************************************************
	 *  Sets this AdminAccounts server read permission
	 */
	public void setServerReadPermission(boolean serverRead)
	{
		this.serverRead = serverRead;
		updatePermissions();
	}

	/*********************************************************************************************
	 *  Sets this AdminAccounts server edit permission
	 */
	public void setServerEditPermission(boolean serverEdit)
	{
		this.serverEdit = serverEdit;
		updatePermissions();
	}

	/*********************************************************************************************
	 *  Sets this AdminAccounts server add permission
	 */
	public void setServerAddPermission(boolean serverAdd)
	{
		this.serverAdd = serverAdd;
		updatePermissions();
	}

	/*********************************************************************************************
	 *  Sets this AdminAccounts server delete permission
	 */
	public void setServerDeletePermission(boolean serverDelete)
	{
		this.serverDelete = serverDelete;
		updatePermissions();
	}

	/*********************************************************************************************
	 *  Initializes the boolean permission flags from the bitwise flags.
	 */
	public void loadPermissions()
	{
		// Because each action flag carries the read bit, any action permission makes serverRead
		// true here even when read was never granted on its own.
		serverRead = hasServerPermission(SERVER_ADMIN_READ);
		serverEdit = hasServerPermission(SERVER_ADMIN_EDIT);
		serverAdd = hasServerPermission(SERVER_ADMIN_ADD);
		serverDelete = hasServerPermission(SERVER_ADMIN_DELETE);
		serverTaskMaster = hasServerPermission(SERVER_ADMIN_TASK_MASTER);

		accountRead = hasAccountPermission(ACCOUNT_ADMIN_READ);
		accountEdit = hasAccountPermission(ACCOUNT_ADMIN_EDIT);
		accountAdd = hasAccountPermission(ACCOUNT_ADMIN_ADD);
		accountDelete = hasAccountPermission(ACCOUNT_ADMIN_DELETE);
	}

	/*********************************************************************************************
	 *  Sets this AdminAccount's permission flag values to reflect the current permission boolean
	 *  values
	 */
	public void updatePermissions()
	{
		// The int is rebuilt entirely from the booleans. Turning read off while edit stays on
		// still sets bit 1 through SERVER_ADMIN_EDIT, so read comes back on the next
		// loadPermissions.
		serverAdminPermissions = 0;

		if (serverRead)	   serverAdminPermissions |= SERVER_ADMIN_READ;
		if (serverEdit)	   serverAdminPermissions |= SERVER_ADMIN_EDIT;
		if (serverAdd)	   serverAdminPermissions |= SERVER_ADMIN_ADD;
		if (serverDelete)  serverAdminPermissions |= SERVER_ADMIN_DELETE;
		if (serverTaskMaster)  serverAdminPermissions |= SERVER_ADMIN_TASK_MASTER;

		accountAdminPermissions = 0;

		if (accountRead)	 accountAdminPermissions |= ACCOUNT_ADMIN_READ;
		if (accountEdit)	 accountAdminPermissions |= ACCOUNT_ADMIN_EDIT;
		if (accountAdd)	 accountAdminPermissions |= ACCOUNT_ADMIN_ADD;
		if (accountDelete) accountAdminPermissions |= ACCOUNT_ADMIN_DELETE;
	}

	/*********************************************************************************************
	 * Checks to see if this AdminAccount has the specified AdministeredServer permission
	 *
	 *  @param permission - single AdministeredServer permission
	 *  @return boolean - true if this AdminAccount has the specified permission
	 */
	public boolean hasServerPermission(int permission)
	{
		// All bits of the argument must be set, not just any one. With permissions 1|4 = 5, asking
		// for SERVER_ADMIN_EDIT (3) gives 5 & 3 = 1, which is not 3, so the result is false.
		return ((serverAdminPermissions & permission) == permission);
	}

	/************************************************************************************
	 * Checks to see if this AdminAccount has the specified AdminAccount permission
	 *
	 *  @param permission - single AdminAccount permission
	 *  @return boolean - true if this AdminAccount has the specified permission
	 */
	public boolean hasAccountPermission(int permission)
	{
		return ((accountAdminPermissions & permission) == permission);
	}

	// *************************************************************************************
	// IndexedObject interface support
	// *************************************************************************************
	/*********************************************************************************************
	 *  Gets the index for this AdminAccount.
	 *
	 *  @return int - the admin account id.
	 */
	public int getIndex()
	{
		return adminID;
	}

	/*********************************************************************************************
	 * Support for the EditableDataObject interface
	 * Return the EditComponent to be made visible in the EditDialog
	 */
	public EditComponent getEditComponent()
	{
		// Only a CollectionServer gets the task-master checkbox. For other servers that checkbox
		// is never created or read, so serverTaskMaster keeps whatever value it already had.
		if(server instanceof CollectionServer)
		{
			editComponent = new AdminAccountEditComponent(true);
			editComponent.getServerTaskMasterCheckBox().setSelected(serverTaskMaster);
		}
		else
		{
			editComponent = new AdminAccountEditComponent();
		}

		editComponent.getUsernameField().setText(username);
		editComponent.getPasswordField().setText(password);
		editComponent.getServerReadPermissionCheckBox().setSelected(serverRead);
		editComponent.getServerEditPermissionCheckBox().setSelected(serverEdit);
		editComponent.getServerAddPermissionCheckBox().setSelected(serverAdd);
		editComponent.getServerDeletePermissionCheckBox().setSelected(serverDelete);
		editComponent.getAccountReadPermissionCheckBox().setSelected(accountRead);
		editComponent.getAccountEditPermissionCheckBox().setSelected(accountEdit);
		editComponent.getAccountAddPermissionCheckBox().setSelected(accountAdd);
		editComponent.getAccountDeletePermissionCheckBox().setSelected(accountDelete);

		// Selects the whole username so that typing replaces it straight away.
		editComponent.getUsernameField().selectAll();

		return editComponent;
	}

	/*********************************************************************************************
	 * Support for the EditableDataObject interface
	 * Commit the data on the edit component back to the data store. This will occur when a user
	 * saves their changes.
	 */
	public void save()
	{
		// save() depends on getEditComponent having run first, because every value is read from
		// editComponent.
		debugOut("Save...", 3);

		// Clearing requiresCommit comes first because hasChanged is expected to set it when any
		// field differs. If nothing changed, the edit is cancelled instead of committed.
		requiresCommit = false;

		// account name, password and server permissions
		if (hasChanged(username, editComponent.getUsernameField().getText()))
			username = editComponent.getUsernameField().getText();

		// The password field gives back a char array, which is turned into a String so it can be
		// compared with the stored password.
		if (hasChanged(password, new String(editComponent.getPasswordField().getPassword())))
			password = new String(editComponent.getPasswordField().getPassword());

		if (hasChanged(serverRead, editComponent.getServerReadPermissionCheckBox().isSelected()))
			serverRead = editComponent.getServerReadPermissionCheckBox().isSelected();

		if (hasChanged(serverEdit, editComponent.getServerEditPermissionCheckBox().isSelected()))
			serverEdit = editComponent.getServerEditPermissionCheckBox().isSelected();

		if (hasChanged(serverAdd, editComponent.getServerAddPermissionCheckBox().isSelected()))
			serverAdd = editComponent.getServerAddPermissionCheckBox().isSelected();

		if (hasChanged(serverDelete, editComponent.getServerDeletePermissionCheckBox().isSelected()) )
			serverDelete = editComponent.getServerDeletePermissionCheckBox().isSelected();

		// Reading the task-master checkbox is limited to a CollectionServer because
		// getEditComponent only builds that checkbox there.
		if( server instanceof CollectionServer )
		{
			if (hasChanged(serverTaskMaster, editComponent.getServerTaskMasterCheckBox().isSelected()))
				serverTaskMaster = editComponent.getServerTaskMasterCheckBox().isSelected();
		}

		// account permissions
		if (hasChanged(accountRead, editComponent.getAccountReadPermissionCheckBox().isSelected()))
			accountRead = editComponent.getAccountReadPermissionCheckBox().isSelected();

		if (hasChanged(accountEdit, editComponent.getAccountEditPermissionCheckBox().isSelected()))
			accountEdit = editComponent.getAccountEditPermissionCheckBox().isSelected();

		if (hasChanged(accountAdd, editComponent.getAccountAddPermissionCheckBox().isSelected()))
			accountAdd = editComponent.getAccountAddPermissionCheckBox().isSelected();

		if (hasChanged(accountDelete, editComponent.getAccountDeletePermissionCheckBox().isSelected()) )
			accountDelete = editComponent.getAccountDeletePermissionCheckBox().isSelected();

		// The booleans have to be folded back into the two permission ints before
		// commitDataObject, since equalsRecord and hasServerPermission read only the ints.
		updatePermissions();
		creationCompleted = true;

		if (requiresCommit)
			server.commitDataObject(this);
		else
			server.cancelEdit(this);
	}

	/*********************************************************************************************
	 * Support for the EditableDataObject interface
	 * When the user cancels, this method is called allowing the tree model to get notified of
	 * the changes
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		// just tell the model that we didn't change anything
		editComponent = null;
		server.cancelEdit(this);
	}

	/*********************************************************************************************
	 * getEditWindowTitle - get the text to be used in the edit window
	 */
	public String getEditWindowTitle()
	{
		return "Edit Admin Account - " + username ;
	}

	/*********************************************************************************************
	 * getEditWindowIcon - get ImageIcon to be used in the edit window
	 */
	 public ImageIcon getEditWindowIcon()
	{
		// use the icon of the tree node
		return IconMaker.createImage("images/administered-server-accounts-node-icon.gif");
	}

	/*********************************************************************************************
	 *  Returns a unique string identifier for this DataObject
	 */
	public String getUniqueIdentifier()
	{
		// simply return the adminID
		return "" + getIndex();
	}

	/** compares the AdminAccount index */
	public boolean equals(Object obj)
	{
		if (obj instanceof AdminAccount)
		{
			// Identity is the admin ID alone. Two accounts with the same ID but different names or
			// permissions are equal here, whereas equalsRecord compares every stored field.
			return adminID == ((AdminAccount)obj).adminID;
		}

		else
		{
			return super.equals(obj);
		}
	}


	/***********************************************************************************************
	 * DatabaseRecord interface support - used to uniquely identify records when they are modified
	 * @see DatabaseRecord
	 */

	/**
	 * Checks the unique fields of this and the given record for equality
	 * Returns false if the given record is not an instance of AdminAccount.
	 */
	public boolean equalsRecord(DatabaseRecord obj)
	{
		// Unlike equals(), this compares the ID, both permission ints, the username and the
		// password, so a record counts as modified if any stored value differs.
		if (obj instanceof AdminAccount)
		{
			AdminAccount account = (AdminAccount)obj;
			return (
					(adminID == ((AdminAccount)obj).adminID) &&
					 (serverAdminPermissions == account.serverAdminPermissions) &&
					 (accountAdminPermissions == account.accountAdminPermissions) &&
					 stringsAreEqual(username, account.username) &&
					 stringsAreEqual(password, account.password)
					);
		}
		return false;
	}

    /**
     *	Creates a menu item for AdminAccounts based on the current account
     *	permissions.
     *	@param text Item text.
     *	@param command Item action command. May be null, but if it starts with
     *		"New", "Edit", or "Delete" and the current account does not have
     *		the appropriate permission, the menu item will be disabled.
     *	@param al ActionListener to add if current account has appropriate
     *		permissions.
     */
    public JMenuItem createPermittedServerMenuItem(String text, String command, ActionListener al)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        // A null command is checked first because calling startsWith on null would throw. Menu
        // items with no command are always active.
        if (command == null)
        {
            //no command
            item.addActionListener(al);
        }
		else if ( command.startsWith("New") )
		{
			//new menu item
			if (hasServerPermission(AdminAccount.SERVER_ADMIN_ADD))
			{
				item.addActionListener(al);
			}
			else
			{
				// The item stays visible but disabled and has no listener attached, so it can
				// never fire the action.
				item.setEnabled(false);
			}
		}
		else if ( command.startsWith("Edit") )
		{
			//edit menu item
  			if (hasServerPermission(AdminAccount.SERVER_ADMIN_EDIT))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if ( command.startsWith("Delete") )
		{
			//delete menu item
			if (hasServerPermission(AdminAccount.SERVER_ADMIN_DELETE))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else
        {
            //no menu item matches permission
            item.addActionListener(al);
        }
        return item;
    }

	/**
	 * Builds a task menu item. Open needs server read, while New, Edit and Delete all need the
	 * task-master flag (1|16) instead of the separate add, edit and delete flags. A null or
	 * unmatched command always gets the listener.
	 */
	public JMenuItem createPermittedTaskMenuItem(String text, String command, ActionListener al)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        if (command == null)
        {
            //no command
            item.addActionListener(al);
        }
		else if ( command.startsWith("Open") )
		{
			//open menu item
  			if (hasServerPermission(AdminAccount.SERVER_ADMIN_READ))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if ( command.startsWith("New") ||
				  command.startsWith("Edit") ||
				  command.startsWith("Delete")
				)
		{
			//new, edit or delete menu item
			if (hasServerPermission(AdminAccount.SERVER_ADMIN_TASK_MASTER))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else
        {
            //no menu item matches permission
            item.addActionListener(al);
        }
        return item;
    }

	/**
	 *	Creates a menu item for AdminAccounts based on the current account
	 *	permissions.
	 *	@param text Item text.
	 *	@param command Item action command. May be null, but if it starts with
	 *		"New", "Edit", or "Delete" and the current account does not have
	 *		the appropriate permission, the menu item will be disabled.
	 *	@param al ActionListener to add if current account has appropriate
	 *		permissions.
	 */
	public JMenuItem createPermittedAdminAccountMenuItem(String text, String command, ActionListener al)
	{
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		// Unlike the other permitted builders, a command that matches none of New, Edit or Delete
		// gets no listener, so such an item shows but does nothing.
		if (command == null)
		{
			//no command
			item.addActionListener(al);
		}
		else if ( command.startsWith("New") )
		{
			//new menu item
			if (hasAccountPermission(AdminAccount.ACCOUNT_ADMIN_ADD))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if ( command.startsWith("Edit") )
		{
			//edit menu item
  			if (hasAccountPermission(AdminAccount.ACCOUNT_ADMIN_EDIT))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if ( command.startsWith("Delete") )
		{
			//delete menu item
			if (hasAccountPermission(AdminAccount.ACCOUNT_ADMIN_DELETE))
			{
				item.addActionListener(al);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		return item;
	}
	/**
	 *	Creates a menu item without checking permissions.
	 *	@param text Item text.
	 *	@param command Item action command. If non-null, the listener is added
	 *		only when it begins with "New", "Edit", or "Delete".
	 *	@param al ActionListener to add.
	 */
	public JMenuItem createMenuItem(String text, String command, ActionListener al)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        // A null command is handled before any startsWith call so that it cannot throw.
        if (command == null)
        {
            //no command
            item.addActionListener(al);
        }
		else if ( command.startsWith("New") )
		{
            item.addActionListener(al);
		}
		else if ( command.startsWith("Edit") )
		{
            item.addActionListener(al);
		}
		else if ( command.startsWith("Delete") )
		{
            item.addActionListener(al);
		}
       return item;
    }

	// debug
	public static void debugOut(String str)
	{
		debugOut(str, 2);
	}

	public static void debugOut(String str, int level)
	{
		Debug.debugOut("AdminAccount: " + str, level);
	}

}
