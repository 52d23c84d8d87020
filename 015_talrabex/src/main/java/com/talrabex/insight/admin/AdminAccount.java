package com.talrabex.insight.admin;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
* Represents an admin account of an administered server.  It is used by the
* Insight Administrator Tool to represent and edit admin accounts in the db.
*/
public class AdminAccount
    extends EditableDataObject
    implements IndexedObject, DatabaseRecord
{
	/** 
	* Permission for reading or accessing Server Administrative data (users, groups and roles). 
	*/
	public static final int SERVER_ADMIN_READ = 1;	
	
	/** 
	* Permission for editing Server Administrative data (users, groups and roles). 
	* Includes the read permission.
	*/
	public static final int SERVER_ADMIN_EDIT = 3;		
	
	/** 
	* Permission for creating Server Administrative data (users, groups and roles). 
	* Includes the read permission.
	*/
	public static final int SERVER_ADMIN_ADD = 5;		
	
	/** 
	* Permission for deleting Server Administrative data (users, groups and roles). 
	*/
	public static final int SERVER_ADMIN_DELETE = 9;	
	
	/** 
	* Permission set for performing Server administrative tasks (tasks and scheduled tasks). 
	*/
	public static final int SERVER_ADMIN_TASK_MASTER = 17;	

	/** 
	* Permission to authenticate against the Studio Server.
	*/
	public static final int SERVER_STUDIO_AUTHENTICATE = 32;	
	
	/** 
	* Permission to delete collections on the Studio Server.
	*/
	public static final int SERVER_STUDIO_COLLECTION_DELETE = 64;		
	
    /** 
    * Permission for reading data for Administered Servers. 
    */
    public static final int ACCOUNT_ADMIN_READ = 1; 
    
    /** 
    * Permission for editing data for Administered Servers. 
    */
	public static final int ACCOUNT_ADMIN_EDIT = 3;
	
    /** 
    * Permission for creating data for Administered Servers. 
    */
	public static final int ACCOUNT_ADMIN_ADD = 5;	
	
    /** 
    * Permission for deleting data for Administered Servers. 
    */
	public static final int ACCOUNT_ADMIN_DELETE = 9;
	
	/**
	 * Identifier of the account in the database; getIndex, equals and getUniqueIdentifier all rely
	 * on it alone.
	 */
	protected int adminID;
	protected AdministeredServer server;

	protected String username = "";
	protected String password = "";
	/**
	 * Bit mask built from the SERVER_* constants. EDIT (3), ADD (5), DELETE (9) and TASK_MASTER
	 * (17) each include bit 1, the READ bit, so any of them implies read.
	 */
	protected int serverAdminPermissions = 0;
	/**
	 * Bit mask built from the ACCOUNT_* constants. They share values with the SERVER_* constants
	 * but are kept in their own mask.
	 */
	protected int accountAdminPermissions = 0;
	protected String createdTimestamp = "";
	
	/**
	 * These flags are the editable view of the two masks. loadPermissions fills them from the
	 * masks, and updatePermissions writes them back.
	 */
	private boolean serverRead = false;
	private boolean serverEdit = false;
	private boolean serverAdd = false;
	private boolean serverDelete = false;
	private boolean serverTaskMaster = false;
	private boolean serverStudioAuthentication = false;
	private boolean serverStudioCollectionDelete = false;
	private boolean accountRead = false;
	private boolean accountEdit = false;
	private boolean accountAdd = false;
	private boolean accountDelete = false;

	protected boolean isPCCollectionServer = false;
	protected boolean commitChange = false;
	
	protected AdminAccountEditComponent editComponent = null;


    /**
    * Create an <code>AdminAccount</code> object with the given parameters that
    * is linked to the given <code>AdministeredServer</code>.
    *
    * @param _server A reference to the <code>AdministeredServer</code> that
    * will own this AdminAccount.
    * @param _adminID The id of the account in the db.
    * @param _username The username that will be used for authentication.
    * @param _password The password that will be used for authentication.
    * @param _serverAdminPermissions A bit mask indicating the server
    * permissions that this account has.
    * @param _accountAdminPermissions A bit mask indicating the account
    * permissions that this account has.
    * @param _createdTimestamp The creation timestamp, or <code>null</code>
    * to use the current date.
    * @see #setServerReadPermission(boolean)
    * @see #setServerEditPermission(boolean)
    * @see #setServerAddPermission(boolean)
    * @see #setServerDeletePermission(boolean)
    */
	public AdminAccount(AdministeredServer _server,
						int _adminID,
						String _username,
						String _password,
						int _serverAdminPermissions,
						int _accountAdminPermissions,
						String _createdTimestamp)
	{
		super();

		server = _server;
		adminID = _adminID;
		username = _username;
		password = _password;
		serverAdminPermissions = _serverAdminPermissions;
		accountAdminPermissions = _accountAdminPermissions;

		// A null timestamp is replaced by the current date, so createdTimestamp is never null
		// after this constructor.
		createdTimestamp = _createdTimestamp != null ? _createdTimestamp : (new SimpleDate()).get();

		// This is false for any server that is not a CollectionServer, including a null server,
		// because instanceof fails on null.
		isPCCollectionServer = server instanceof CollectionServer ? ((CollectionServer)server).getCollectionServerConnector().isPersonalCollectionServer() : false;
			
		// Must come after the masks are assigned, or every flag would read as false.
		loadPermissions();
	}

	/**
	* Create a new account with no credentials or permissions for the given
	* <code>AdministeredServer</code>.
	*/
	public AdminAccount(int _adminID, AdministeredServer _server)
	{
		super();
		adminID = _adminID;
		server = _server;
		// This constructor does not call loadPermissions. The masks stay 0 and every flag stays
		// false, so the two remain consistent.
		isPCCollectionServer = server instanceof CollectionServer ? ((CollectionServer)server).getCollectionServerConnector().isPersonalCollectionServer() : false;
		createdTimestamp = (new SimpleDate()).get();
	}


	/**
	* Return the human readable <code>String</code> representation for this
	* object.
	*
	* @return The <code>String</code> representation for this object.
	* @see #getName()
	*/
	public String toString()
	{
		return getName();
	}


	/**
	* Return the username for this account.
	*
	* @return The username.
	*/
	public String getName()
	{
		return username;
	}
	
	
	/**
	* Allow or disallow read access to server administrative data (users, groups, roles).
	*
	* @param _state A <code>boolean</code> indicating whether read access to administrative
	* data for the <code>AdministeredServer</code> is to be allowed or disallowed.
	*/
	public void setServerReadPermission(boolean _state)
	{
		serverRead = _state;
		updatePermissions();
	}


	/**
	* Allow or disallow edit access to server administrative data (users, groups, roles).
	*
	* @param _state A <code>boolean</code> indicating whether edit access to administrative
	* data for the <code>AdministeredServer</code> is to be allowed or disallowed.
	*/
	public void setServerEditPermission(boolean _state)
	{
		serverEdit = _state;
		updatePermissions();
	}
	
	
	/**
	* Allow or disallow add access to server administrative data (users, groups, roles).
	*
	* @param _state A <code>boolean</code> indicating whether add access to administrative
	* data for the <code>AdministeredServer</code> is to be allowed or disallowed.
	*/
	public void setServerAddPermission(boolean _state)
	{
		serverAdd = _state;
		updatePermissions();
	}
	
	
	/**
	* Allow or disallow delete access to server administrative data (users, groups, roles).
	*
	* @param _state A <code>boolean</code> indicating whether delete access to administrative
	* data for the <code>AdministeredServer</code> is to be allowed or disallowed.
	*/
	public void setServerDeletePermission(boolean _state)
	{
		serverDelete = _state;
		updatePermissions();
	}

	
	/**	
	* Load Permission settings from permission value bit masks.
	*/
	public void loadPermissions()
	{
		//Load Server Admin Permissions
		serverRead = hasServerPermission(SERVER_ADMIN_READ);
		// hasServerPermission needs every bit of the constant. With a mask of 1 this is false;
		// with 3 both serverRead and serverEdit become true.
		serverEdit = hasServerPermission(SERVER_ADMIN_EDIT);
		serverAdd = hasServerPermission(SERVER_ADMIN_ADD);
		serverDelete = hasServerPermission(SERVER_ADMIN_DELETE);
		serverTaskMaster = hasServerPermission(SERVER_ADMIN_TASK_MASTER);
		commitChange = serverTaskMaster != hasServerPermission(SERVER_ADMIN_TASK_MASTER);
		serverStudioAuthentication = hasServerPermission(SERVER_STUDIO_AUTHENTICATE);
		serverStudioCollectionDelete = hasServerPermission(SERVER_STUDIO_COLLECTION_DELETE);
		commitChange = commitChange || serverStudioCollectionDelete != hasServerPermission(SERVER_STUDIO_COLLECTION_DELETE);
		
		//Load Account Admin Permissions
		accountRead = hasAccountPermission(ACCOUNT_ADMIN_READ);
		accountEdit = hasAccountPermission(ACCOUNT_ADMIN_EDIT);
		accountAdd = hasAccountPermission(ACCOUNT_ADMIN_ADD);
		accountDelete = hasAccountPermission(ACCOUNT_ADMIN_DELETE);
	}


	/**
	* Rebuild the permission bit masks from the permission settings.
	*/
	public void updatePermissions()
	{
		// Reset first so that a cleared flag drops its bits; OR-ing alone could only add
		// permissions.
		serverAdminPermissions = 0;
		
		if(serverRead)
		{
			serverAdminPermissions |= SERVER_ADMIN_READ;
		}
		
		if(serverEdit)
		{
			// This also sets the READ bit. For example, serverRead false and serverEdit true give
			// a mask of 3, and a later loadPermissions reports read as true.
			serverAdminPermissions |= SERVER_ADMIN_EDIT;
		}
		
		if(serverAdd)
		{
			serverAdminPermissions |= SERVER_ADMIN_ADD;
		}
		
		if(serverDelete)
		{
			serverAdminPermissions |= SERVER_ADMIN_DELETE;
		}
		
		if(serverTaskMaster)
		{
			serverAdminPermissions |= SERVER_ADMIN_TASK_MASTER;
		}

		if(serverStudioAuthentication)
		{
			serverAdminPermissions |= SERVER_STUDIO_AUTHENTICATE;
		}

		if(serverStudioCollectionDelete)
		{
			serverAdminPermissions |= SERVER_STUDIO_COLLECTION_DELETE;
		}
		
		accountAdminPermissions = 0;
		
		if(accountRead)
		{
			accountAdminPermissions |= ACCOUNT_ADMIN_READ;
		}
		
		if(accountEdit)
		{
			// As with the server mask, EDIT, ADD and DELETE include the READ bit, so read cannot
			// be withheld while any of them is set.
			accountAdminPermissions |= ACCOUNT_ADMIN_EDIT;
		}
		
		if(accountAdd)
		{
			accountAdminPermissions |= ACCOUNT_ADMIN_ADD;
		}
		
		if(accountDelete)
		{
			accountAdminPermissions |= ACCOUNT_ADMIN_DELETE;
		}
	}	
	
	
    /**
    * Return whether or not the given permission is set.
    *
    * @param _permission An <code>int</code> indicating the permission to check
    * for.
    * @return <code>true</code> if the given permission is set, false if not.
    */
    public boolean hasServerPermission(int _permission)
    {
        // Composite constants need all their bits. With a mask of 5, ADD (5) and READ (1) are true
        // but EDIT (3) is false.
        return ((serverAdminPermissions & _permission) == _permission);
    }
	
	
    /**
    * Return whether or not the given permission is set.
    *
    * @param _permission An <code>int</code> indicating the permission to check
    * for.
    * @return <code>true</code> if the given permission is set, false if not.
    */
    public boolean hasAccountPermission(int _permission)
    {
        return ((accountAdminPermissions & _permission) == _permission);
    }	
	
	
    /**
    * Successfully implement IndexedObject.  Get this objects index,
    * in this case, it is the db id for the account.
    */
    public int getIndex()
    {
        return adminID;
    }

    /**
    * Get an <code>AdminAccountEditComponent</code> to be used in the edit
    * window for this object.
    *
    * @see AdminAccountEditComponent
    * @return <code>AdminAccountEditComponent</code> object to be shown in the
    * edit window.  Usually when a user wishes to edit (or create a new
    * account).
    */
    public EditComponent getEditComponent()
    {
    	// Only a CollectionServer form has its task master box filled in. save reads that box
    	// under the same test, and the two checks must stay in step.
    	if(server instanceof CollectionServer)
    	{
    		// The int argument selects the form variant for the server type; the no-argument form
    		// is used for any other server.
    		editComponent = new AdminAccountEditComponent(1);
    		editComponent.getServerTaskMasterCheckBox().setSelected(serverTaskMaster);
    	}   	
    	else if(server instanceof LunaServer)
    	{
    		editComponent = new AdminAccountEditComponent(2);
    	}    	
    	else
    	{
    		editComponent = new AdminAccountEditComponent();
    	}
    	
    	editComponent.getServerStudioAuthenticationCheckBox().setSelected(serverStudioAuthentication);
    	editComponent.getServerStudioCollectionDeleteCheckBox().setSelected(serverStudioCollectionDelete);
    	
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

		// Selecting the username lets typing replace it at once.
		editComponent.getUsernameField().selectAll();

        // The component is kept in editComponent because save reads the form back from it. save
        // therefore needs getEditComponent to have been called first.
        return editComponent;
    }


	/**
	* Save any changes in the form that was presented the to the user in the
	* edit window to this object.
	*/
	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		
		// requiresCommit is seeded from commitChange before the form is compared. This decides
		// below whether the object is committed or the edit is cancelled.
		requiresCommit = commitChange;
		
		if(hasChanged(username, editComponent.getUsernameField().getText()))
		{
			username = editComponent.getUsernameField().getText();
		}
		
		// The password field returns a char array, so it is turned into a String for the
		// comparison and again for storing it.
		if(hasChanged(password, new String(editComponent.getPasswordField().getPassword())))
		{
			password = new String(editComponent.getPasswordField().getPassword());
		}
			
		if(hasChanged(serverRead, editComponent.getServerReadPermissionCheckBox().isSelected()))
		{
			serverRead = editComponent.getServerReadPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(serverEdit, editComponent.getServerEditPermissionCheckBox().isSelected()))
		{
			serverEdit = editComponent.getServerEditPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(serverAdd, editComponent.getServerAddPermissionCheckBox().isSelected()))
		{
			serverAdd = editComponent.getServerAddPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(serverDelete, editComponent.getServerDeletePermissionCheckBox().isSelected()))
		{
			serverDelete = editComponent.getServerDeletePermissionCheckBox().isSelected();
		}

		// Task master is read from the form only for a CollectionServer. For other servers the
		// loaded flag is kept unchanged.
		if(server instanceof CollectionServer)
		{    	
			if(hasChanged(serverTaskMaster, editComponent.getServerTaskMasterCheckBox().isSelected()))
			{
				serverTaskMaster = editComponent.getServerTaskMasterCheckBox().isSelected();
			}
		}
		
		if(hasChanged(serverStudioAuthentication, editComponent.getServerStudioAuthenticationCheckBox().isSelected()))
		{
			serverStudioAuthentication = editComponent.getServerStudioAuthenticationCheckBox().isSelected();
		}
		
		if(hasChanged(serverStudioCollectionDelete, editComponent.getServerStudioCollectionDeleteCheckBox().isSelected()))
		{
			serverStudioCollectionDelete = editComponent.getServerStudioCollectionDeleteCheckBox().isSelected();
		}

		if(hasChanged(accountRead, editComponent.getAccountReadPermissionCheckBox().isSelected()))
		{
			accountRead = editComponent.getAccountReadPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(accountEdit, editComponent.getAccountEditPermissionCheckBox().isSelected()))
		{
			accountEdit = editComponent.getAccountEditPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(accountAdd, editComponent.getAccountAddPermissionCheckBox().isSelected()))
		{
			accountAdd = editComponent.getAccountAddPermissionCheckBox().isSelected();
		}
		
		if(hasChanged(accountDelete, editComponent.getAccountDeletePermissionCheckBox().isSelected()))
		{
			accountDelete = editComponent.getAccountDeletePermissionCheckBox().isSelected();
		}	
		
		// Must run after every flag has been read from the form, so that the masks saved with the
		// object match the form.
		updatePermissions();
		
		// Marks the object as created whether it is then committed or only cancelled.
		creationCompleted = true;
		
		if(requiresCommit)
		{
			// The owning server receives the object only when a commit is required; otherwise its
			// edit is cancelled.
			server.commitDataObject(this);
		}
		else
		{
			server.cancelEdit(this);
		}
	}


	/**
	* Cancel editing.  If a change is pending commit, the form is saved first;
	* the edit form is then released.
	*/
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		
		// save has to run before editComponent is cleared, because it reads the form. It also
		// calls commitDataObject or cancelEdit itself, so cancelEdit is called again below.
		if(commitChange)
		{
			save();
		}
		
		editComponent = null;

		// Called in every case, so the server always sees the edit closed.
		server.cancelEdit(this);
	}
	
	/**
	* Get the title used in the edit window disregarding whether or not this
	* object has been changed.
	*
	* @return The title used in the edit window.
	* @see #save()
	*/
	public String getEditWindowTitle()
	{
		return new StringBuffer("Edit Admin Account - ")
            .append(username)
            .toString();
	}

	/**
	* Get the icon for the edit window for this object.
	*
	* @return An <code>ImageIcon</code> that is the icon for the edit window.
	* @see #getEditWindowTitle()
	*/
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/administered-server-accounts-node-icon.gif");
	}

	/**
	* Get this object's unique identifier.  This states how it will be known in
	* the central object database and thus must be unique.
	*
	* @return This object's unique identifier.
	*/
	public String getUniqueIdentifier()
	{
		// The identifier is just the decimal adminID, so it is unique only as far as database ids
		// are unique.
		return new StringBuffer()
			.append(getIndex())
			.toString();
	}

	/**
    * Return whether or not o is equals to this object.
    * The check here is 1) Class involved.  2) Index (id).
    */
    public boolean equals(Object o)
    {
        if(o instanceof AdminAccount)
        {
            // Two accounts are equal when their ids match, whatever their data. equalsRecord
            // compares the data.
            return (adminID == ((AdminAccount)o).adminID);
        }

        // For any object that is not an AdminAccount, equality falls back to the superclass.
        return super.equals(o);
    }


	/** Returns whether or not this object contains the same data as the given
	 *  DatabaseRecord.
	 */
	public boolean equalsRecord(DatabaseRecord o)
	{
		// Any record that is not an AdminAccount is never equal, unlike equals, which falls back
		// to super.
		if(o instanceof AdminAccount)
		{
			AdminAccount act = (AdminAccount)o;

			// Only the masks are compared, not the flags. Flags changed without updatePermissions
			// do not count here.
			return (adminID == act.adminID
					&& serverAdminPermissions == act.serverAdminPermissions
					&& accountAdminPermissions == act.accountAdminPermissions
					&& stringsAreEqual(username, act.username)
					&& stringsAreEqual(password, act.password)
					&& stringsAreEqual(createdTimestamp, act.createdTimestamp));
		}

		return false;
	}


	/**
	* Creates a menu item that is enabled only if the user is allowed to do the action specified by the action command.
	* Action commands beginning with "New" require ADD permissions, those beginning with "Edit" require EDIT
	* permissions and those beginning with "Delete" require DELETE permissions.
	* All other commands are enabled.
	*/
	public JMenuItem createPermittedServerMenuItem(String _itemText, String _itemActionCommand, ActionListener _actionListener)
	{
		JMenuItem item = new JMenuItem(_itemText);
		item.setActionCommand(_itemActionCommand);

		// A null action command gets the listener unconditionally; it is checked first so that
		// startsWith is never called on null.
		if(_itemActionCommand == null)
		{
			item.addActionListener(_actionListener);
		}
		else if(_itemActionCommand.startsWith("New"))
		{
			if(hasServerPermission(SERVER_ADMIN_ADD))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				// A disabled item also gets no listener, so it cannot fire even if it is enabled
				// later.
				item.setEnabled(false);
			}
		}
		else if(_itemActionCommand.startsWith("Edit"))
		{
			if(hasServerPermission(SERVER_ADMIN_EDIT))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if(_itemActionCommand.startsWith("Delete"))
		{
			if(hasServerPermission(SERVER_ADMIN_DELETE))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else
		{
			item.addActionListener(_actionListener);
		}

		return item;
	}


	/**
	* Creates a menu item that is enabled only if the user is allowed to do the action specified by the action command for server tasks.
	* Action commands beginning with "Open" require READ permissions, those beginning with "New", "Edit" or "Delete"
	* require Task Master permissions, and all others are enabled.
	*/
	public JMenuItem createPermittedTaskMenuItem(String _itemText, String _itemActionCommand, ActionListener _actionListener)
	{
		JMenuItem item = new JMenuItem(_itemText);
		item.setActionCommand(_itemActionCommand);

		if(_itemActionCommand == null)
		{
			item.addActionListener(_actionListener);
		}
		else if(_itemActionCommand.startsWith("Open"))
		{
			if(hasServerPermission(SERVER_ADMIN_READ))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if(_itemActionCommand.startsWith("New") ||
				_itemActionCommand.startsWith("Edit") ||
				_itemActionCommand.startsWith("Delete"))
		{
			// TASK_MASTER is 17, so this also needs the READ bit; a mask of 16 alone does not
			// pass.
			if(hasServerPermission(SERVER_ADMIN_TASK_MASTER))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else
		{
			item.addActionListener(_actionListener);
		}

		return item;
	}


	/**
	* Creates a menu item that is enabled only if the user is allowed to do the action specified by the action command.
	* Action commands beginning with "New" require ADD permissions, those beginning with "Edit" require EDIT
	* permissions and those beginning with "Delete" require DELETE permissions.
	* Other commands get no action listener.
	*/
	public JMenuItem createPermittedAdminAccountMenuItem(String _itemText, String _itemActionCommand, ActionListener _actionListener)
	{
		JMenuItem item = new JMenuItem(_itemText);
		item.setActionCommand(_itemActionCommand);

		// Unlike the server variant, commands matching no prefix get no listener and are not
		// disabled. They stay enabled but do nothing.
		if(_itemActionCommand == null)
		{
			item.addActionListener(_actionListener);
		}
		else if(_itemActionCommand.startsWith("New"))
		{
			if(hasAccountPermission(ACCOUNT_ADMIN_ADD))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if(_itemActionCommand.startsWith("Edit"))
		{
			if(hasAccountPermission(ACCOUNT_ADMIN_EDIT))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}
		else if(_itemActionCommand.startsWith("Delete"))
		{
			if(hasAccountPermission(ACCOUNT_ADMIN_DELETE))
			{
				item.addActionListener(_actionListener);
			}
			else
			{
				item.setEnabled(false);
			}
		}

		return item;
	}	
		
		
    /**
    * Creates a menu item; the action listener is attached only for a null
    * action command or one beginning with "New", "Edit" or "Delete".
    */
    public JMenuItem createMenuItem(String _itemText, String _itemActionCommand, ActionListener _actionListener)
    {
       // No permission is checked here. Only the presence of the listener depends on the command,
       // as in the admin account variant.
       JMenuItem item = new JMenuItem(_itemText);
       item.setActionCommand(_itemActionCommand);
       if (_itemActionCommand == null)
       {
		   item.addActionListener(_actionListener);
       }
       else if (_itemActionCommand.startsWith("New"))
       {
		   item.addActionListener(_actionListener);
       }
       else if (_itemActionCommand.startsWith("Edit"))
       {
		   item.addActionListener(_actionListener);
       }
       else if (_itemActionCommand.startsWith("Delete"))
       {
		   item.addActionListener(_actionListener);
       }
       return item;
    }
    
	
    /**
	 * Print a line to the debug stream with no special priority.
     *
	 * @param message A <code>String</code> passed on to Debug.debugOut.
	 */
    public static void debugOut(String message)
	{
		// Messages go out at level 2 unless a level is given.
		debugOut(message, Debug.MEDIUM);
	}


    /**
	 * Print a line to the debug stream.
     *
	 * @param message A <code>String</code> passed on to Debug.debugOut.
	 * @param debugLevel A <code>int</code> indicating the priority level
	 * of the line of output.
	 */
    public static void debugOut(String message, int debugLevel)
	{
        // The prefix tags each line with this class so it can be told apart in the shared debug
        // stream.
        Debug.debugOut(new StringBuffer("AdminAccount: ").append(message).toString(), debugLevel);
	}
}
