package com.talrabex.insight.admin.lunaserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdminAccountsNode;
import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfiguration;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfigurationNode;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredentialsNode;
import com.talrabex.insight.admin.lunaserver.extendedcollectionproperties.LunaServerExtendedCollectionProperties;
import com.talrabex.insight.admin.lunaserver.extendedcollectionproperties.LunaServerExtendedCollectionPropertiesNode;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerAllMediaFieldsNode;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerMediaFieldsNode;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRanges;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRangesNode;
import com.talrabex.insight.admin.lunaserver.maintenance.LunaServerMaintenanceNode;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMapsNode;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollection;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollectionsNode;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroup;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroupsNode;
import com.talrabex.insight.admin.lunaserver.presentation.LunaServerPresentation;
import com.talrabex.insight.admin.lunaserver.presentation.LunaServerPresentationsNode;
import com.talrabex.insight.admin.lunaserver.sharedmediacollection.LunaServerSharedMediaCollection;
import com.talrabex.insight.admin.lunaserver.sharedmediacollection.LunaServerSharedMediaCollectionsNode;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUser;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUsersNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 * Tree node for one registered Luna server. Its child nodes are added on a successful connect and
 * dropped on disconnect. The node is linked both ways with its LunaServer.
 */
public class LunaServerNode extends AdministeredServerNode
{
	public static final String COMMAND_NEW_APPLICATIONCONFIGURATION = "New Application Configuration Command";
	public static final String COMMAND_DELETE_APPLICATIONCONFIGURATION = "Delete Application Configuration Command";
	public static final String COMMAND_EDIT_APPLICATIONCONFIGURATION = "Edit Application Configuration Command";

	public static final String COMMAND_NEW_MEDIACOLLECTION = "New Media Collection Command";
	public static final String COMMAND_DELETE_MEDIACOLLECTION = "Delete Media Collection Command";
	public static final String COMMAND_EDIT_MEDIACOLLECTION = "Edit Media Collection Command";

	public static final String COMMAND_NEW_SHAREDMEDIACOLLECTION = "NewShared Media Collection Command";
	public static final String COMMAND_DELETE_SHAREDMEDIACOLLECTION = "DeleteShared Media Collection Command";
	public static final String COMMAND_EDIT_SHAREDMEDIACOLLECTION = "EditShared Media Collection Command";

	public static final String COMMAND_NEW_USER = "New User Command";
	public static final String COMMAND_DELETE_USER = "Delete User Command";
	public static final String COMMAND_EDIT_USER = "Edit User Command";

	public static final String COMMAND_EDIT_MEDIAGROUP = "Edit Media Group Command";
	public static final String COMMAND_EDIT_PRESENTATION = "Edit Presentation Command";

	public static final String COMMAND_NEW_IPRANGE = "New IP Range Command";
	public static final String COMMAND_DELETE_IPRANGE = "Delete IP Range Command";
	public static final String COMMAND_EDIT_IPRANGE = "Edit IP Range Command";

	public static final String COMMAND_NEW_CREDENTIAL = "New Credential Command";
	public static final String COMMAND_DELETE_CREDENTIAL = "Delete Credential Command";
	public static final String COMMAND_EDIT_CREDENTIAL = "Edit Credential Command";
	public static final String COMMAND_OPEN_MAINTENANCE = "Open Maintenance Command";

	public static final String COMMAND_EDIT_CREDENTIAL_COLLECTION_MAP = "Edit Credential Collection Map Command";
	public static final String COMMAND_EDIT_EXTENDED_COLLECTION_PROPERTIES =
		"Edit Extended Collection Properties Command";

	public static final String COMMAND_MAP_STANDARD_FIELDS = "Editmap-field-standard-fields";

	protected LunaServer lunaServer = null;

	// the child nodes
	protected LunaServerApplicationConfigurationNode appConfigsNode = null;
	protected LunaServerMediaCollectionsNode collectionsNode = null;
	protected LunaServerSharedMediaCollectionsNode sharedCollectionsNode = null;
	protected LunaServerUsersNode usersNode = null;
	protected LunaServerMediaGroupsNode mediaGroupsNode = null;
	protected LunaServerPresentationsNode presentationsNode = null;
	protected LunaServerCredentialsNode credentialsNode = null;
	protected LunaServerCredentialCollectionMapsNode credentialCollectionMapsNode = null;
	protected LunaServerExtendedCollectionPropertiesNode extendedCollectionPropertiesNode = null;
	protected LunaServerIPRangesNode ipRangesNode = null;
	protected LunaServerMaintenanceNode maintenanceNode = null;

	protected LunaServerMediaFieldsNode mediaFieldNode = null;
	protected LunaServerAllMediaFieldsNode allMediaFieldNode = null;

	/**
	 * Creates a new instance of LunaServerNode and registers it with the given LunaServer.
	 */
	public LunaServerNode(LunaServer lunaServer)
	{
		super(lunaServer);
		this.lunaServer = lunaServer;
		// Back-link so the LunaServer can reach its tree node. Any other node built for the same
		// server would replace this link.
		this.lunaServer.setNode(this);
	}

	/**
	 * Sets up an empty information label.
	 */
	protected void createInformationModel()
	{
		labelText = "";
	}

	/**
	 * This implementation handles commands specific to entities in the Luna server.
	 *
	 * @param e ActionEvent generated by the popup menu.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("Remove Command"))
		{
			// disconnect and remove ourselves
			debugOut("Remove LunaServer.");;

			// ask for confirmation to delete the registration
			if(insightAdministrator.showYesNoConfirmDialog(
			      "Are you sure you want to delete this LunaServer registration?",
			      "Delete Confirmation"))
			{
				// The registration is taken out of the tree only if the disconnect succeeds. On
				// failure the node stays, and the failure is only logged.
				if(lunaServer.disconnect())
				{
					// remove ourselves from the tree
					TreeNode parent = getParent();

					removeFromParent();
					insightAdministrator.reloadTreeModel(parent);
				}
				else
					debugOut("Couldn't disconnect LunaServer.");
			}
		}
		else if(e.getActionCommand().equals(COMMAND_NEW_APPLICATIONCONFIGURATION))
		{
			debugOut("Add a new application configuration attribute.");
			createNewApplicationConfiguration();
		}
		else if(e.getActionCommand().equals(COMMAND_NEW_MEDIACOLLECTION))
		{
			debugOut("Add a new media collection.");
			createNewCollection();
		}
		else if(e.getActionCommand().equals(COMMAND_NEW_USER))
		{
			debugOut("Add a new user.");
			createNewUser();
		}
		else if(e.getActionCommand().equals(COMMAND_NEW_CREDENTIAL))
		{
			debugOut("Add a new credential.");
			createNewCredential();
		}
		else if(e.getActionCommand().equals(COMMAND_NEW_IPRANGE))
		{
			debugOut("Add a new IP range.");
			createNewIpRange();
		}
		else if(e.getActionCommand().equals(COMMAND_OPEN_MAINTENANCE))
		{
			debugOut("Open Maintenance Dialog");
			openMaintenance();
		}
		else if(e.getActionCommand().equals(COMMAND_MAP_STANDARD_FIELDS))
		{
			debugOut("Open manage field mappings Dialog");
			manageStandardFieldMappings();
		}
		else // call inherited action handler
			super.actionPerformed(e);
	}

	/**
	 * Shows the login dialog for connecting to this Luna server.
	 */
	public void connect()
	{
		debugOut("Connect LunaServer.");

		// The login form reads the stored username, and reads the stored password only when it is
		// marked as remembered. Otherwise the password field starts empty.
		EditableDataObject loginObject = new EditableDataObject()
		{
			// Set in getEditComponent and read in save, so save relies on the edit component
			// having been built first.
			private LunaServerConnectEditComponent usce = null;

			public EditComponent getEditComponent()
			{
				usce = new LunaServerConnectEditComponent();
				boolean passwordRemembered = lunaServer.isPasswordRemembered();
				String accountUsername = lunaServer.getAccountUsername();
				String password = "";

				if(passwordRemembered)
					password = lunaServer.getAccountPassword();

				usce.getUsernameField().setText(accountUsername);
				usce.getPasswordField().setText(password);
				usce.getRememberCheckBox().setSelected(passwordRemembered);

				usce.getUsernameField().selectAll();

				return usce;
			}

			public void save()
			{
				// The password is read from the field's char array and turned into a String for
				// doConnect.
				doConnect(usce.getUsernameField().getText(), new String(usce.getPasswordField().getPassword()), usce
				      .getRememberCheckBox().isSelected());
			}

			public void cancel()
			{}

			public String getSaveButtonText()
			{
				return "Login";
			}

			public String getEditWindowTitle()
			{
				return "Login";
			}

			public ImageIcon getEditWindowIcon()
			{
				return IconMaker.createImage("images/user-server-node-icon.gif");
			}
		};

		new EditDialog(insightAdministrator.getFrame(), true, loginObject).show();
	}

	/**
	 * Connects with the given credentials and adds the child nodes on success.
	 */
	public void doConnect(String username, String password, boolean rememberPassword)
	{

		// Reconnecting while connected is refused, because adding the child nodes again would go
		// through a live session.
		if(lunaServer.isConnected())
		{
			insightAdministrator.showWarningDialog(
			      "Already connected.  Disconnect first, and then try connecting again.", "Already Connected");
			return;
		}

		// The credentials are stored on the node before connecting. They stay set even when the
		// connect fails.
		this.username = username;
		this.password = password;

		// The remember flag is applied before the connect attempt, whatever its result.
		lunaServer.setPasswordRemembered(rememberPassword);

		// attempt connection
		if(lunaServer.connect(this.username, this.password))
		{

			// enable all child nodes, and load their information-models
			if(adminAccountsNode == null)
				adminAccountsNode = new AdminAccountsNode(this);
			add(adminAccountsNode);

			if(appConfigsNode == null)
				appConfigsNode = new LunaServerApplicationConfigurationNode(this);
			add(appConfigsNode);

			if(usersNode == null)
				usersNode = new LunaServerUsersNode(this);
			add(usersNode);

			if(mediaGroupsNode == null)
				mediaGroupsNode = new LunaServerMediaGroupsNode(this);
			add(mediaGroupsNode);

			if(presentationsNode == null)
				presentationsNode = new LunaServerPresentationsNode(this);
			add(presentationsNode);

			if(collectionsNode == null)
				collectionsNode = new LunaServerMediaCollectionsNode(this);
			add(collectionsNode);

			if(allMediaFieldNode == null)
				allMediaFieldNode = new LunaServerAllMediaFieldsNode(this);
			add(allMediaFieldNode);

			if(sharedCollectionsNode == null)
				sharedCollectionsNode = new LunaServerSharedMediaCollectionsNode(this);
			add(sharedCollectionsNode);

			if(credentialsNode == null)
				credentialsNode = new LunaServerCredentialsNode(this);
			add(credentialsNode);

			if(credentialCollectionMapsNode == null)
				credentialCollectionMapsNode = new LunaServerCredentialCollectionMapsNode(this);
			add(credentialCollectionMapsNode);

			if(extendedCollectionPropertiesNode == null)
				extendedCollectionPropertiesNode = new LunaServerExtendedCollectionPropertiesNode(this);
			add(extendedCollectionPropertiesNode);

			if(ipRangesNode == null)
				ipRangesNode = new LunaServerIPRangesNode(this);
			add(ipRangesNode);

			if(maintenanceNode == null)
				maintenanceNode = new LunaServerMaintenanceNode(this);
			add(maintenanceNode);

			// expand ourselves
			expandNode();
		}

		// update the data
		refreshData();
	}

	/**
	 * Disconnect and remove the child nodes.
	 */
	public void disconnect()
	{
		debugOut("Disconnect LunaServer.");;

		// attempt disconnect
		lunaServer.disconnect();

		// disable child nodes
		removeAllChildren();

		// update the data
		refreshData();

	}

	/**
	 * Edit this Luna server.
	 */
	public void edit()
	{
		debugOut("Edit LunaServer.");;

		lunaServer.edit();
	}

	public void refreshData()
	{
		// The account name is shown only when it is non-empty and the server is connected. For
		// example, a server named A with user u shows "A (u)".
		if( ! lunaServer.getAccountUsername().equals("") && lunaServer.isConnected())
			setText(lunaServer.getName() + " (" + lunaServer.getAccountUsername() + ")");
		else
			setText(lunaServer.getName());

		lunaServer.getInsightAdministrator().reloadTreeModel(this);
	}

	public LunaServer getLunaServer()
	{
		return lunaServer;
	}

	/**
	 * Returns the administrator account of this Luna server.
	 *
	 * @return The AdminAccount of the Luna server.
	 */
	public AdminAccount getAdminAccount()
	{
		return lunaServer.getAdminAccount();
	}

	/**
	 * Gets the displayComponent attribute of the LunaServerNode object
	 *
	 * @return The displayComponent value
	 */
	public JComponent getDisplayComponent()
	{
		// The label text is built lazily. Each call returns a fresh JLabel with the same text.
		if(labelText == null)
			createInformationModel();

		return new JLabel(labelText);
	}

	/**
	 * Returns the ImageIcon matching whether or not the Luna server is connected.
	 *
	 * @return The Icon for the tree node.
	 */
	public ImageIcon getIcon()
	{
		// Each icon is loaded once and cached. The icon is chosen on every call, so a change in
		// connection state shows up on the next repaint.
		if(lunaServer.isConnected())
		{
			if(treeIcon == null)
				treeIcon = IconMaker.createImage("images/user-server-node-icon.gif");

			return treeIcon;
		}
		else
		{
			if(disconnectedIcon == null)
			{
				disconnectedIcon = IconMaker.createImage("images/disconnected-user-server-node-icon.gif");
			}

			return disconnectedIcon;
		}
	}

	/**
	 * Creates a new application configuration node.
	 */
	public void createNewApplicationConfiguration()
	{
		lunaServer.addDataObject(new LunaServerApplicationConfiguration(lunaServer));
	}

	/**
	 * Removes the selected application configurations.
	 *
	 * @param selectedItems Vector of LunaServerApplicationConfiguration objects to delete.
	 */
	public void removeApplicationConfigurations(Vector selectedItems)
	{
		debugOut("Removing attribute: " + selectedItems);

		// ask for confirmation to delete attributes
		if(insightAdministrator.showYesNoConfirmDialog(
		      "Are you sure you want to delete the selected attributes?",
		      "Delete Confirmation"))
		{
			// Every selected item is cast to LunaServerApplicationConfiguration. An item of any
			// other type throws ClassCastException partway through, after the earlier items have
			// already been removed. An empty selection removes nothing but still refreshes the
			// display.
			for(int i = 0; i < selectedItems.size(); i++)
				lunaServer.removeDataObject((LunaServerApplicationConfiguration)selectedItems.elementAt(i));

			// update the information display
			appConfigsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edits a given application configuration node in the table.
	 *
	 * @param configuration The LunaServerApplicationConfiguration object to edit.
	 */
	public void editApplicationConfiguration(LunaServerApplicationConfiguration configuration)
	{
		debugOut("Editing attribute: " + configuration);

		lunaServer.editDataObject(configuration);
	}

	/**
	 * Media collection creation is not allowed; only logs the attempt.
	 */
	public void createNewCollection()
	{
		debugOut("Media Collection creation not allowed");
	}

	/**
	 * Removes the selected collections.
	 *
	 * @param selectedItems Vector of LunaServerMediaCollection objects to delete.
	 */
	public void removeCollections(Vector selectedItems)
	{
		debugOut("Removing media collections: " + selectedItems);

		// The dialog warns that deleting collections must be followed by a Merge and Load in the
		// Publisher and a service restart.
		if(insightAdministrator.showYesNoConfirmDialog(
		      "IMPORTANT\n\nAre you sure you want to delete the selected collections from LUNA?"
		            + "\n\nThis must be followed by running Merge and Load in the Publisher and restarting the LUNA service."
		            + "\n\n",
		      "Delete Confirmation"))
		{
			// Items are removed one at a time with no rollback. A failure partway leaves the
			// earlier removals in place.
			for(int i = 0; i < selectedItems.size(); i++)
				lunaServer.removeDataObject((LunaServerMediaCollection)selectedItems.elementAt(i));

			collectionsNode.updateInformationDisplay();
		}
	}

	/**
	 * Media collection editing is not allowed; only logs the attempt.
	 *
	 * @param collection The LunaServerMediaCollection to edit.
	 */
	public void editCollection(LunaServerMediaCollection collection)
	{
		debugOut("Editing media collection: " + collection);
		debugOut("Media collection editing not allowed");
	}

	/**
	 * Shared media collection editing is not allowed; only logs the attempt.
	 *
	 * @param collection The LunaServerSharedMediaCollection to edit.
	 */
	public void editCollection(LunaServerSharedMediaCollection collection)
	{
		debugOut("Editing shared media collection: " + collection);
		debugOut("Shared media collection editing not allowed");
	}

	/**
	 * User creation is not allowed; only logs the attempt.
	 */
	public void createNewUser()
	{
		debugOut("User creation not allowed");
	}

	/**
	 * Removes the selected users.
	 *
	 * @param selectedItems Vector of LunaServerUser objects to delete.
	 */
	public void removeUsers(Vector selectedItems)
	{

		debugOut("Removing users: " + selectedItems);

		// ask for confirmation to delete users 
		if(insightAdministrator.showYesNoConfirmDialog(
		      "By deleting the users, you will orphan any media groups or presentations that are associated with these users.\n\n"
		            + "You may reassign a new owner to the media groups and presentations.\n\nKeep track of the User ID's before deletion.\n",
		      "Delete Confirmation"))
		{
			for(int i = 0; i < selectedItems.size(); i++)
				lunaServer.removeDataObject((LunaServerUser)selectedItems.elementAt(i));

			usersNode.updateInformationDisplay();
		}
	}

	/**
	 * Edits the given user node in the table.
	 *
	 * @param user The LunaServerUser object to edit.
	 */
	public void editUser(LunaServerUser user)
	{
		debugOut("Editing user: " + user);

		lunaServer.editDataObject(user);
	}

	public void editMediaGroup(LunaServerMediaGroup group)
	{
		debugOut("Editing media group: " + group);

		lunaServer.editDataObject(group);
	}

	public void editPresentation(LunaServerPresentation presentation)
	{
		debugOut("Editing presentation: " + presentation);

		lunaServer.editDataObject(presentation);
	}

	/**
	 * Creates a new credential node.
	 */
	public void createNewCredential()
	{
		// The credential ID is taken from the connector before the object is built, so a connector
		// must be available, which means the server is connected.
		lunaServer.addDataObject(new LunaServerCredential(
		      lunaServer.getLunaServerConnector().getNextValidCredentialID(), lunaServer));
	}

	/**
	 * Removes the selected credentials.
	 *
	 * @param selectedItems Vector of LunaServerCredential objects to delete.
	 */
	public void removeCredentials(Vector selectedItems)
	{
		debugOut("Removing credentials: " + selectedItems);

		// ask for confirmation to delete credentials 
		if(insightAdministrator.showYesNoConfirmDialog(
		      "Are you sure you want to delete the selected credentials?",
		      "Delete Confirmation"))
		{
			for(int i = 0; i < selectedItems.size(); i++)
				lunaServer.removeDataObject((LunaServerCredential)selectedItems.elementAt(i));

			credentialsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edits the given credential node in the table.
	 *
	 * @param credential The LunaServerCredential object to edit.
	 */
	public void editCredential(LunaServerCredential credential)
	{
		debugOut("Editing credential: " + credential);

		lunaServer.editDataObject(credential);
	}

	/**
	 * Edits the given credential collection map node in the table.
	 *
	 * @param map The LunaServerCredentialCollectionMap object to edit.
	 */
	public void editCredentialCollectionMap(LunaServerCredentialCollectionMap map)
	{
		debugOut("Editing credential collection map: " + map);

		lunaServer.editDataObject(map);
	}

	/**
	 * Edits the given extendedCollectionProperties node in the table.
	 *
	 * @param extendedCollectionProperties The LunaServerExtendedCollectionProperties object to edit.
	 */
	public void editExtendedCollectionProperties(LunaServerExtendedCollectionProperties extendedCollectionProperties)
	{
		debugOut("Editing extended collection properties: " + extendedCollectionProperties);

		lunaServer.editDataObject(extendedCollectionProperties);
	}

	/**
	 * Creates a new IP range node.
	 */
	public void createNewIpRange()
	{
		// Like credentials, the IP range ID comes from the connector's next valid ID.
		lunaServer.addDataObject(new LunaServerIPRanges(
		      lunaServer.getLunaServerConnector().getNextValidIpRangeID(), lunaServer));
	}

	/**
	 * Removes the selected IP ranges.
	 *
	 * @param selectedItems Vector of LunaServerIPRanges objects to delete.
	 */
	public void removeIpRanges(Vector selectedItems)
	{
		debugOut("Removing IP ranges: " + selectedItems);

		// ask for confirmation to delete IP ranges
		if(insightAdministrator.showYesNoConfirmDialog(
		      "Are you sure you want to delete the selected IP ranges?",
		      "Delete Confirmation"))
		{
			for(int i = 0; i < selectedItems.size(); i++)
				lunaServer.removeDataObject((LunaServerIPRanges)selectedItems.elementAt(i));

			ipRangesNode.updateInformationDisplay();
		}
	}

	/**
	 * Edits the given IP range node in the table.
	 *
	 * @param range The LunaServerIPRanges object to edit.
	 */
	public void editIpRange(LunaServerIPRanges range)
	{
		debugOut("Editing IP range: " + range);

		lunaServer.editDataObject(range);
	}

	/**
	 * Manage field mappings.
	 */
	public void manageStandardFieldMappings()
	{
		lunaServer.manageStandardFieldMappings();
	}

	public void openMaintenance()
	{
		// maintenanceNode is created only on the first successful connect, so this command assumes
		// a connection has been made.
		maintenanceNode.launchMaintenanceSetup();
	}

	/**
	 * Returns an empty Properties object when the file can't be read, so callers never get null.
	 * The stream is closed only when load succeeds, because a load failure skips the close call.
	 */
	protected Properties loadProperties(String fileName)
	{
		String path = fileName;
		Properties properties = new Properties();

		try
		{
			FileInputStream fis = new FileInputStream(path);
			properties.load(fis);
			fis.close();
		}
		catch(IOException exc)
		{
			debugOut("Cannot read configuration file. exc: " + exc);
		}

		return properties;
	}

	/**
	 * Standard method for reporting debug messages
	 */
	public static void debugOut(String s)
	{
		// Level 2 is the default level for this class's messages.
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Standard method for reporting debug messages
	 */
	public static void debugOut(String s, int debugLevel)
	{
		// Messages are prefixed with the class name to show their origin in the shared debug
		// output.
		Debug.debugOut("LunaServerNode: " + s, debugLevel);
	}

}
