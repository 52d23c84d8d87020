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
 * <p>
 * Superclass for all the server nodes of the configuration tree in the Insight Administrator. <br>
 * </p>
 * 
 * @see com.talrabex.insight.admin.AdministeredServer
 * @see com.talrabex.insight.admin.ServerConnector
 */
public abstract class AdministeredServerNode extends ControlPanelNode implements ActionListener {
    
    // Fields
    /** The prefix string used for open commands in popup menus. */
    protected static final String OPEN_CMD_PREFIX = "Open";
    /** The prefix string used for new commands in popup menus. */
    protected static final String NEW_CMD_PREFIX = "New";
    /** The prefix string used for edit commands in popup menus. */
    protected static final String EDT_CMD_PREFIX = "Edit";
    /** The prefix string used for delete commands in popup menus. */
    protected static final String DEL_CMD_PREFIX = "Delete";
    /** The action command used to identify a connect action event. */
    protected static final String COMMAND_CONNECT = "Connect Command";
    /** The action command used to identify a disconnect action event. */
    protected static final String COMMAND_DISCONNECT = "Disconnect Command";
    /** The action command used to identify an edit action event. */
    protected static final String COMMAND_EDIT = "Edit Command";
    /** The action command used to identify a remove action event. */
    protected static final String COMMAND_REMOVE = "Remove Command";
    /** The action command used to identify a launch configuration editor event. */
    protected static final String COMMAND_EDIT_CONFIGURATION = "Edit Configuration Command";
    /** The action command used to identify a new admin account creation event. */
    protected static final String COMMAND_NEW_ADMIN_ACCOUNT = "New Admin Account Command";
    /** The action command used to identify a delete admin account event. */
    protected static final String COMMAND_DELETE_ADMIN_ACCOUNT = "Delete Admin Account Command";
    /** The action command used to identify an edit admin account event. */
    protected static final String COMMAND_EDIT_ADMIN_ACCOUNT = "Edit Admin Account Command";
    /**
     * A reference to the AdministeredServer that this ControlPanelNode is managing and displaying information about.
     */
    protected AdministeredServer server = null;
    /** The label text currently used on this control panel node's display component. */
    protected String labelText = "";
    /**
     * AdminAccountsNode is a node that represents a collection of AdminAccounts, if the Insight EDS server that this
     * AdministeredServerNode represents supports admin accounts.
     */
    protected AdminAccountsNode adminAccountsNode = null;
    /** The icon image used to visually indicate that this server is not currently connected. */
    protected ImageIcon disconnectedIcon = null;
    /** The username entered in the open server dialog. */
    protected String username = null;
    /** The password entered in the open server dialog. */
    protected String password = null;
    
    
    // Constructors
    
    
    /**
     * Creates a new AdministeredServerNode which is managing and displaying information about server.<br>
     * 
     * @param server A reference to the AdministeredServer that this ControlPanelNode is managing and displaying
     *            information about.
     */
    public AdministeredServerNode(AdministeredServer server) {
        // server is dereferenced before the field is set, so a null server throws here.
        super(server.getInsightAdministrator(), server.getName(), true);
        this.server = server;
    }
    
    
    // Methods
    
    
    /**
     * Abstract method which is expected to be overridden by sublcasses. It should perform some server specific duties
     * which create the information model used by this node to display server information, in the details panel, when
     * this node is selected.<br>
     */
    protected abstract void createInformationModel();
    
    
    /**
     * Abstract method which is expected to be overridden by sublcasses. It should perform some server specific duties
     * which are needed to establish a connection to the server this node represents when the user selects the 'connect'
     * popup item.<br>
     */
    public abstract void connect();
    
    
    /**
     * Abstract method which is expected to be overridden by subclasses. It should perform some server specific duties
     * which are needed to close the connection to the server this node represents when the user selects the
     * 'disconnect' popup item.<br>
     */
    public abstract void disconnect();
    
    
    /**
     * Abstract method which is expected to be overridden by sublcasses. It should perform some server specific duties
     * which are needed to edit the server this node represents when the user selects the 'edit' popup item.<br>
     */
    public abstract void edit();
    
    
    /**
     * Refreshes this nodes appearance and notifies the insight administrator to reload its models tree node based off
     * this node.<br>
     */
    public void refreshData() {
        setText(server.getName());
        server.getInsightAdministrator().reloadTreeModel(this);
    }
    
    
    /**
     * Accessor method for the AdministeredServer that this node represents.<br>
     * 
     * @return A reference to the AdministeredServer that this node represents.
     */
    public AdministeredServer getAdministeredServer() {
        return server;
    }
    
    
    /**
     * AdministeredServerNode implements action events generated by its popup menu. Implemented here to organize the
     * handling for both connected and disconnected server nodes[ which provide slightly different menu options].<br>
     * 
     * @param event The ActionEvent to handle.
     */
    public void actionPerformed(ActionEvent event) {
        // Action commands are compared by exact string. A command with no branch here, such as
        // COMMAND_REMOVE, is ignored by this method.
        if (event.getActionCommand().equals(COMMAND_CONNECT)) {
            connect();
        }
        else if (event.getActionCommand().equals(COMMAND_DISCONNECT)) {
            disconnect();
        }
        else if (event.getActionCommand().equals(COMMAND_EDIT)) {
            edit();
        }
        else if (event.getActionCommand().equals(COMMAND_EDIT_CONFIGURATION)) {
            debugOut("Edit configuration information.");
            // Reached only from the Properties item, which getPopup enables only when a config
            // file path is set.
            getAdministeredServer().editConfigurationFileProperties();
        }
        else if (event.getActionCommand().equals(COMMAND_NEW_ADMIN_ACCOUNT)) {
            debugOut("Add a new admin account.");
            createNewAdminAccount();
        }
    }
    
    
    /**
     * Constructs the popup menu applicable to this AdministeredServerNode and its current connection state.<br>
     * 
     * @return A pre-configured JPopupMenu for this Node.
     */
    public JPopupMenu getPopup() {
        
        // Built fresh on each call, so the enabled states reflect the connection state at the
        // moment the menu is opened.
        JPopupMenu popUpMenu = new JPopupMenu();
        JMenuItem temp;
        
        // Connect, disabled if already connected.
        temp = new JMenuItem("Connect");
        temp.setActionCommand(COMMAND_CONNECT);
        // Connect and Disconnect are always opposites, so exactly one of them is enabled.
        temp.setEnabled(!server.isConnected());
        temp.addActionListener(this);
        popUpMenu.add(temp);
        
        // Disconnect, disabled if not connected.
        temp = new JMenuItem("Disconnect");
        temp.setActionCommand(COMMAND_DISCONNECT);
        temp.setEnabled(server.isConnected());
        temp.addActionListener(this);
        popUpMenu.add(temp);
        
        // Edit
        temp = new JMenuItem("Edit");
        temp.setActionCommand(COMMAND_EDIT);
        temp.addActionListener(this);
        popUpMenu.add(temp);
        
        // Remove
        temp = new JMenuItem("Remove");
        temp.setActionCommand(COMMAND_REMOVE);
        temp.addActionListener(this);
        popUpMenu.add(temp);
        
        // Config File Props
        temp = new JMenuItem("Properties");
        temp.setActionCommand(COMMAND_EDIT_CONFIGURATION);
        temp.addActionListener(this);
        
        // Only allow the action if there is a valid config file.
        temp.setEnabled(
            server.getConfigFilePath() != null
                && !server.getConfigFilePath().equals(""));
        popUpMenu.add(temp);
        
        return popUpMenu;
    }
    
    
    /**
     * Creates a JLabel bearing the label text used as the display component for this ControlPanelNode.<br>
     * 
     * @return a pre-configured JLabel bearing the label text used as the display component for this ControlPanelNode.
     */
    public JComponent getDisplayComponent() {
        // labelText starts as "", so the model is built here only after labelText has been set to
        // null.
        if (labelText == null) {
            createInformationModel();
        }
        
        return new JLabel(labelText);
    }
    
    
    /**
     * The icon image used for this AdministeredServerNode should indicate whether or not the server this node
     * represents is connected, and indicate the classification of server.<br>
     * 
     * @return An ImageIcon used to represent this AdministeredServerNode.
     */
    public abstract ImageIcon getIcon();
    
    
    /**
     * Creates an empty new admin account, adds the account to this server, and passes the account along to the server
     * for an edit to be performed.<br>
     */
    public void createNewAdminAccount() {
        // The new account takes the next ID from the server connector. The account is handed to
        // the server through addDataObject.
        server.addDataObject(new AdminAccount(
            server.getServerConnector().getNextValidAdminAccountID(),
            server));
    }
    
    
    /**
     * Removes a vector of AdminAccounts, but first informs the user that deletion of the account(s) is irreversible and
     * asks if the operation should continue.<br>
     * 
     * @param adminAccounts A Vector of AdminAccounts indicating admin accounts to be removed.
     */
    public void removeAdminAccounts(Vector adminAccounts) {
        debugOut("Removing admin accounts: " + adminAccounts);
        
        // If the user declines, nothing is removed and the display is not refreshed.
        if (insightAdministrator.showYesNoConfirmDialog(
            "Are you sure you want to delete the selected administrators?",
            "Delete Confirmation") == false) {
            
            return;
        }
        
        // Each element must be an AdminAccount, or the cast throws partway through and leaves
        // earlier removals in place.
        for (int i = 0; i < adminAccounts.size(); i++) {
            server.removeDataObject((AdminAccount) adminAccounts.elementAt(i));
        }
        
        // Needs adminAccountsNode to be set. It starts out null in this class.
        adminAccountsNode.updateInformationDisplay();
    }
    
    
    /**
     * Passes the supplied admin account along to the server that this admin account node represents, instructing the
     * server to perform an edit on the admin account.<br>
     * 
     * @param adminAccount The AdminAccount to be edited.
     */
    public void editAdminAccount(AdminAccount adminAccount) {
        debugOut("Editing admin account: " + adminAccount);
        server.editDataObject(adminAccount);
    }
    
    
    /**
     * Creates a "New Type", "Edit Type", and "Delete Type" popupMenu using the default command prefixes.<br>
     * 
     * @param listener The ActionListener which will respond to the menu item selections.
     * @param userPrivileges The privilege level deciding which menu items are enabled.
     * @param parentAdminAccount The AdminAccount used to create the permitted menu items.
     * @param newItemTitle The text for the New menu item.
     * @param editItemTitle The text which will be used in the Edit menu Item.
     * @param deleteItemTitle The text which will be used in the Delete menu item.
     * @return A reference to the popup menu which has been constructed.
     */
    public static JPopupMenu createServerNodePopupMenu(
        ActionListener listener,
        int userPrivileges,
        AdminAccount parentAdminAccount,
        String newItemTitle,
        String editItemTitle,
        String deleteItemTitle) {
        
        // Same menu as the longer overload, using the default command prefixes.
        return createServerNodePopupMenu(listener, userPrivileges, parentAdminAccount,
            NEW_CMD_PREFIX, newItemTitle,
            EDT_CMD_PREFIX, editItemTitle,
            DEL_CMD_PREFIX, deleteItemTitle);
    }
    
    
    /**
     * Creates a "New Type", "Edit Type", and "Delete Type" popupMenu. Menu items whose title is null are left out.<br>
     * 
     * @param listener The ActionListener which will respond to the menu item selections.
     * @param userPrivileges The privilege level deciding which menu items are enabled.
     * @param parentAdminAccount The AdminAccount used to create the permitted menu items.
     * @param newItemTitle The text for the New menu item.
     * @param editItemTitle The text which will be used in the Edit menu Item.
     * @param deleteItemTitle The text which will be used in the Delete menu item.
     * @return A reference to the popup menu which has been constructed.
     */
    public static JPopupMenu createServerNodePopupMenu(
        ActionListener listener,
        int userPrivileges,
        AdminAccount parentAdminAccount,
        String newItemCommandPrefix,
        String newItemTitle,
        String editItemCommandPrefix,
        String editItemTitle,
        String deleteItemCommandPrefix,
        String deleteItemTitle) {
        
        // This menu will be the returned menu
        JPopupMenu newPopupMenu = new JPopupMenu();
        
        JMenuItem tempMenuItem;
        
        // Construct the New Type menu item.
        if (newItemTitle != null) {
            tempMenuItem = parentAdminAccount.createPermittedServerMenuItem(
                newItemCommandPrefix,
                newItemTitle,
                listener);
            
            newPopupMenu.add(tempMenuItem);
        }
        
        // Construct the Edit Type menu item, enabled only for privilege level 1.
        if (editItemTitle != null) {
            tempMenuItem = parentAdminAccount.createPermittedServerMenuItem(
                editItemCommandPrefix,
                editItemTitle,
                listener);
            
            // Edit is enabled only when userPrivileges is exactly 1. Delete is disabled only when
            // it is 0. So with privilege 2, Edit is off and Delete is on.
            if (userPrivileges != 1) {
                tempMenuItem.setEnabled(false);
            }
            
            newPopupMenu.add(tempMenuItem);
        }
        
        // Construct the Delete Type menu item, disabled for privilege level 0.
        if (deleteItemTitle != null) {
            tempMenuItem = parentAdminAccount.createPermittedServerMenuItem(
                deleteItemCommandPrefix,
                deleteItemTitle,
                listener);
            
            if (userPrivileges == 0) {
                tempMenuItem.setEnabled(false);
            }
            
            newPopupMenu.add(tempMenuItem);
        }
        return newPopupMenu;
    }
    
    
    /**
     * Like createServerNodePopupMenu, but it always adds all three items, even when a title is
     * null, and builds them through createPermittedAdminAccountMenuItem. It uses the same
     * privilege rules: Edit only at 1, Delete off at 0.
     */
    public static JPopupMenu createAdminAccountNodePopupMenu(
        ActionListener listener,
        int userPrivileges,
        AdminAccount parentAdminAccount,
        String newItemTitle,
        String editItemTitle,
        String deleteItemTitle) {
        
        // This menu will be the returned menu
        JPopupMenu newPopupMenu = new JPopupMenu();
        
        JMenuItem tempMenuItem;
        
        // Construct the New Type menu item.
        tempMenuItem = parentAdminAccount.createPermittedAdminAccountMenuItem(
            NEW_CMD_PREFIX,
            newItemTitle,
            listener);
        
        newPopupMenu.add(tempMenuItem);
        
        // Construct the Edit Type menu item, enabled only for privilege level 1.
        tempMenuItem = parentAdminAccount.createPermittedAdminAccountMenuItem(
            EDT_CMD_PREFIX,
            editItemTitle,
            listener);
        
        if (userPrivileges != 1) {
            tempMenuItem.setEnabled(false);
        }
        
        newPopupMenu.add(tempMenuItem);
        
        // Construct the Delete Type menu item, disabled for privilege level 0.
        tempMenuItem = parentAdminAccount.createPermittedAdminAccountMenuItem(
            DEL_CMD_PREFIX,
            deleteItemTitle,
            listener);
        
        if (userPrivileges == 0) {
            tempMenuItem.setEnabled(false);
        }
        
        newPopupMenu.add(tempMenuItem);
        
        return newPopupMenu;
        
    }
    
    
    // Utility
    
    
    /**
     * Outputs a String to the application's debug stream using priority 2 and prefixed with AdministeredServerNode:
     * to provide context to the output.<br>
     */
    public static void debugOut(String message) {
        // Priority 2 is the default for this class's debug messages.
        debugOut(message, 2);
    }
    
    
    /**
     * Outputs a String to an application's debug stream with a priority specified, and prefixed with
     * AdministeredServerNode: to provide context to the output.<br>
     */
    public static void debugOut(String message, int priority) {
        Debug.debugOut("AdministeredServerNode: " + message, priority);
    }
    
}
