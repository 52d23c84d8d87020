package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdminAccountsNode;
import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.collection.UserServerCollectionsNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroupsNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfile;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfilesNode;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUsersNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 *  A tree node representation of the InSight UserServer database.
 *  <p>
 */
public class UserServerNode extends AdministeredServerNode
{


	// Constants
	/** The command string for newing collections from nodes. */
	public static final String COMMAND_NEW_COLLECTION = "New Collection Command";

	/** The command string for deleting collections from nodes. */
	public static final String COMMAND_DELETE_COLLECTION = "Delete Collection Command";

	/** The command string for editing collections from nodes. */
	public static final String COMMAND_EDIT_COLLECTION = "Edit Collection Command";

	/** The command string for newing users from nodes. */
	public static final String COMMAND_NEW_USER = "New User Command";

	/** The command string for deleting users from nodes. */
	public static final String COMMAND_DELETE_USER = "Delete User Command";

	/** The command string for editing users from nodes. */
	public static final String COMMAND_EDIT_USER = "Edit User Command";

	/** The command string for newing user groups from nodes. */
	public static final String COMMAND_NEW_USER_GROUP = "New User Group Command";

	/** The command string for deleting user groups from nodes. */
	public static final String COMMAND_DELETE_USER_GROUP = "Delete User Group Command";

	/** The command string for editing user groups from nodes. */
	public static final String COMMAND_EDIT_USER_GROUP = "Edit User Group Command";

	/** The command string for newing user profiles from nodes. */
	public static final String COMMAND_NEW_USER_PROFILE = "New User Profile Command";

	/** The command string for deleting user profiles from nodes. */
	public static final String COMMAND_DELETE_USER_PROFILE = "Delete User Profile Command";

	/** The command string for editing user profiles from nodes. */
	public static final String COMMAND_EDIT_USER_PROFILE = "Edit User Profile Command";

	/** The command string for viewing/renaming files from nodes. */
	public static final String COMMAND_VIEW_RENAME_IGF = "view-rename-image-group-file";

	/** The command string for deleting image group files. */
	public static final String COMMAND_DELETE_IGF = "delete-image-group-file";

	/** The command string for editing the image group file path. */
	public static final String COMMAND_EDIT_IMAGE_GROUP_FILE_PATH = "Edit Image Group File Path";

	/** The string used to store the location of the image group file path for the UserServer */
	public static final String STORE_USER_SERVER_IMAGE_GROUP_FILE_PATH = "US_IMAGE_GROUP_FILE_PATH";


	// Members

	/** The UserServer object associated with this node. */
	protected UserServer userServer = null;

	/** The collections node used by this node to hold collections. */
	protected UserServerCollectionsNode collectionsNode = null;

	/** The users node used by this node to hold users. */
	protected UserServerUsersNode usersNode = null;

	/** The user groups node used by this node to hold user groups. */
	protected UserServerUserGroupsNode groupsNode = null;

	/** The user profiles node used by this node to hold user profiles. */
	protected UserServerUserProfilesNode profilesNode = null;

	/** The image group files node used by this node to hold image group files. */
	protected UsImageGroupFilesNode imageGroupFilesNode = null;


	//--------------------------------------------------------------------------------------------------------------


	/**
	 *  The one-argument public constructor which sets this node's UserServer
	 *  to the supplied userServer, and sets that UserServer's node to this.
	 */
	public UserServerNode(UserServer userServer)
	{
		// The superclass is given the server first. The node then keeps its own typed reference
		// and registers itself with the server, so the server and the node point at each other.
		super(userServer);
		this.userServer = userServer;

		userServer.setNode(this);
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 *  Sets the label text shown for this node to an empty string.
	 */
	protected void createInformationModel()
	{
		labelText = "";
	}


	//--------------------------------------------------------------------------------------------------------------


	/**
	 *  Preforms the operation associated with the supplied ActionEvent.
	 *  The actionCommand of the supplied ActionEvent indicates which operation to
	 *  preform.  Commands not handled here are passed to the superclass.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The command to remove the node
		if(event.getActionCommand().equals("Remove Command"))
		{
			// Removing the registration needs confirmation and a successful disconnect. If either
			// fails, the tree and the stored configuration are left unchanged.
			debugOut("Remove UserServer.");
			// Ask the user if they really want to do this
			if(insightAdministrator.showYesNoConfirmDialog
				("Are you sure you want to delete this UserServer registration?", "Delete Confirmation"))
			{
				// Determine if we were able to disconnect the server, and remove the node
				if(userServer.disconnect())
				{
					// The parent has to be captured before removeFromParent detaches this node, so
					// that the right subtree can be reloaded.
					TreeNode parent = getParent(); // store the parent for reloading
					removeFromParent();
					insightAdministrator.reloadTreeModel(parent);
					// Now try to remove the entry from the configuration file
					insightAdministrator.removeUserServerFromStore(userServer.getName());
				}
				else
				{	// Couldn't disconnect
					debugOut("Couldn't disconnect UserServer.");
				}
			}
		}
		else if (event.getActionCommand().equals(COMMAND_NEW_COLLECTION))
		{
			debugOut("Add a new collection.");
			createNewCollection();
		}
		else if (event.getActionCommand().equals(COMMAND_NEW_USER))
		{
			debugOut("Add a new user.");
			createNewUser();
		}
		else if (event.getActionCommand().equals(COMMAND_NEW_USER_GROUP))
		{
			debugOut("Add a new user group.");
			createNewUserGroup();
		}
		else if (event.getActionCommand().equals(COMMAND_NEW_USER_PROFILE))
		{
			debugOut("Add a new user profile.");
			createNewUserProfile();
		}
		else if (event.getActionCommand().equals(COMMAND_EDIT_IMAGE_GROUP_FILE_PATH))
		{
			debugOut("Edit image group file path.");
			editImageGroupFilePath();
		}
		else
		{
			// not our action so pass it up
			super.actionPerformed(event);
		}
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Shows a login dialog for this node's UserServer.  When the dialog is saved,
	 * doConnect() logs in and, if the connection succeeds, adds the sub-nodes
	 * AdminAccountsNode, UserServerUsersNode, UserServerUserProfilesNode,
	 * UserServerUserGroupsNode, UserServerCollectionsNode and UsImageGroupFilesNode.
	 */
	public void connect()
	{
		debugOut("Connect UserServer.");

		// The component is created fresh each time getEditComponent runs. save() reads the
		// instance created most recently, so the dialog must request the component before it
		// saves.
		EditableDataObject edo = new EditableDataObject()
		{
			private UserServerConnectEditComponent usce = null;

			/**
			 * Return the UserServerConnectEditComponent, pre-populating it
			 * with the current state of the UserServer.
			 */
			public EditComponent getEditComponent()
			{
				usce = new UserServerConnectEditComponent();
				boolean prPassword = userServer.isPasswordRemembered();
				String currUsername = userServer.getAccountUsername();
				// The password field is pre-filled only when the server has been told to remember
				// it; otherwise it starts empty.
				String currPassword = "";
				if (prPassword)
				{
					currPassword = userServer.getAccountPassword();
				}
				usce.getUsernameField().setText(currUsername);
				usce.getPasswordField().setText(currPassword);
				usce.getRememberCheckBox().setSelected(prPassword);
				// The pre-filled username is selected, so typing replaces it.
				usce.getUsernameField().selectAll();
				return usce;
			}


			/**
			 * Call doConnect() passing it the username, password, and remember
			 * password settings supplied in the UserServerConnectEditComponent
			 * used when the user selected the connect command.
			 */
			public void save()
			{
				// The password characters are copied into a String here so they can be passed to
				// doConnect.
				doConnect(usce.getUsernameField().getText(),
					new String(usce.getPasswordField().getPassword()),
					usce.getRememberCheckBox().isSelected());
			}


			public void cancel() {}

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
		// The second argument requests a modal dialog on the administrator frame.
		new EditDialog(insightAdministrator.getFrame(), true, edo).show();
	}


	/**
	 * Performs the work of logging in to the UserServer.
	 * This is called from connect(), after the EditDialog representing
	 * the UserServerConnectEditComponent, shown to the user when they
	 * selected the connect command, is saved.
	 */
	public void doConnect(String username, String password, boolean prPassword)
	{
		// A second login while already connected only shows a warning; the credentials and the
		// remember setting stay as they were.
		if (userServer.isConnected())
		{
			insightAdministrator.showWarningDialog(
				"Already connected.  Disconnect first, and then try connecting again.",
				"Already Connected");
			return;
		}
		// The credentials and the remember flag are stored before the connection attempt, so they
		// are kept even when the login fails.
		this.username = username;
		this.password = password;
		userServer.setPasswordRemembered(prPassword);
		if (userServer.connect(username, password))
		{
			// Child nodes are created only once and reused across reconnects; disconnect() just
			// detaches them. The order of the add calls sets their order under this node.
			if(adminAccountsNode == null)
			{
				adminAccountsNode = new AdminAccountsNode(this);
			}
			add(adminAccountsNode);
			if (usersNode == null)
			{
				usersNode = new UserServerUsersNode(this);
			}
			add(usersNode);
			if (profilesNode == null)
			{
				profilesNode = new UserServerUserProfilesNode(this);
			}
			add(profilesNode);
			if (groupsNode == null)
			{
				groupsNode = new UserServerUserGroupsNode(this);
			}
			add(groupsNode);
			if (collectionsNode == null)
			{
				collectionsNode = new UserServerCollectionsNode(this);
			}
			add(collectionsNode);
			if (imageGroupFilesNode == null)
			{
				imageGroupFilesNode = new UsImageGroupFilesNode(this);
			}
			add(imageGroupFilesNode);

			expandNode();
		}
		// This runs whether or not the login succeeded, so the label and icon always show the
		// current connection state.
		refreshData();
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Disconnects the UserServer from the UserServer database.
	 * It removes the child nodes and refreshes this node.
	 */
	public void disconnect()
	{
		debugOut("Disconnect UserServer.");
		userServer.disconnect();
		// The children are detached but not discarded, so the next successful doConnect adds the
		// same instances again.
		removeAllChildren();
		refreshData();
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Called when the user wants to edit the server connection Information,
	 * this method brings up the EditDialog for entering server connection Information.
	 */
	public void edit()
	{
		debugOut("Edit UserServer.");
		userServer.edit();
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Re-labels the node, and re-paints the node in the tree.
	 */
	public void refreshData()
	{
		// re-label the node w/ the server name and username
		// sometimes the username isn't set, even though we're authenticated
		// so check to make sure the username is set before trying to use it to label the node
		if (!userServer.getAccountUsername().equals("") && userServer.isConnected())
		{
			// The username is shown only when it is non-empty and the server is connected;
			// otherwise the label is just the server name.
			setText(userServer.getName() + " (" + userServer.getAccountUsername() + ")");
		}
		else
		{
			setText(userServer.getName());
		}
		userServer.getInsightAdministrator().reloadTreeModel(this);
	}


	/**
	 * Returns the UserServer object associated with this node.
	 */
	public UserServer getUserServer()
	{
		return userServer;
	}


	/**
	 * Returns the adminAccount for the UserServer object
	 * associated with this node.
	 */
	public AdminAccount getAdminAccount()
	{
		return userServer.getAdminAccount();
	}


	/**
	 * Returns a label showing the label text, calling
	 * createInformationModel first if the text is null.
	 * @see createInformationModel
	 */
	public JComponent getDisplayComponent()
	{
		// createInformationModel sets the text to "", so this check builds it at most once.
		if (labelText == null)
		{
			createInformationModel();
		}
		return new JLabel(labelText);
	}

	//--------------------------------------------------------------------------------------------------------------

	/**
	 *  Returns an icon associated with sitting on the Administrator tree.
	 */
	public ImageIcon getIcon()
	{
		// Both icons are loaded on first use and cached. The icon follows the connection state
		// each time it is requested.
		if (userServer.isConnected())
		{
			if (treeIcon == null)
			{
				treeIcon = IconMaker.createImage("images/user-server-node-icon.gif");
			}
			return treeIcon;
		}
		else
		{
			if (disconnectedIcon == null)
			{
				disconnectedIcon = IconMaker.createImage("images/disconnected-user-server-node-icon.gif");
			}
			return disconnectedIcon;
		}
	}


	/**
	 * Creates a new, unrecognized UserServerCollection, and has its userServer
	 * add it to the editor (i.e., the list of changes to be committed).
	 */
	public void createNewCollection()
	{
		// The ID is taken from the database's next valid collection ID when the object is created,
		// before anything is committed.
		userServer.addDataObject(
			new UserServerCollection(userServer.getUserServerConnector().getNextValidCollectionID(), userServer));
	}

	/**
	 * Removes the UserServerCollections from the UserServer object.
	 */
	public void removeCollections(Vector usCollections)
	{
		debugOut("Removing collections: " + usCollections);
		// Nothing is removed unless the user confirms. After removal, only the collections node
		// refreshes its display.
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected collections?", "Delete Confirmation"))
		{
			for (int i = 0; i < usCollections.size(); i++)
			{
				// Every element must be a UserServerCollection, or this cast throws
				// ClassCastException.
				userServer.removeDataObject((UserServerCollection)usCollections.elementAt(i));
			}
			collectionsNode.updateInformationDisplay();
		}
	}

	/**
	 * Tells its UserServer to edit the UserServerCollection passed to it.
	 */
	public void editCollection(UserServerCollection usCollection)
	{
		debugOut("Editing collection: " + usCollection);
		userServer.editDataObject(usCollection);
	}



	/**
	 * Creates a new, unrecognized UserServerUser, and has its userServer
	 * add it to the editor (i.e., the list of changes to be committed).
	 */
	public void createNewUser()
	{
		userServer.addDataObject(new UserServerUser(userServer.getUserServerConnector().getNextValidUserID(), userServer));
	}

	/**
	 * Removes the UserServerUsers from the UserServer object.
	 */
	public void removeUsers(Vector usUsers)
	{
		debugOut("Removing users: " + usUsers);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected users?", "Delete Confirmation"))
		{
			for (int i = 0; i < usUsers.size(); i++)
			{
				// Every element must be a UserServerUser, or this cast throws ClassCastException.
				userServer.removeDataObject((UserServerUser)usUsers.elementAt(i));
			}
			usersNode.updateInformationDisplay();
		}
	}

	/**
	 * Tells its UserServer to edit the UserServerUser passed to it.
	 */
	public void editUser(UserServerUser usUser)
	{
		debugOut("Editing user: " + usUser);
		userServer.editDataObject(usUser);
	}


	/**
	 * Creates a new, unrecognized UserServerUserGroup, and has its userServer
	 * add it to the editor (i.e., the list of changes to be committed).
	 */
	public void createNewUserGroup()
	{
		userServer.addDataObject(new UserServerUserGroup(userServer.getUserServerConnector().
			getNextValidUserGroupID(), userServer));
	}

	/**
	 * Removes the UserServerUserGroups from the UserServer object.
	 */
	public void removeUserGroups(Vector usUserGroups)
	{
		debugOut("Removing groups: " + usUserGroups);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected groups?", "Delete Confirmation"))
		{
			for (int i = 0; i < usUserGroups.size(); i++)
			{
				// Every element must be a UserServerUserGroup, or this cast throws
				// ClassCastException.
				userServer.removeDataObject((UserServerUserGroup)usUserGroups.elementAt(i));
			}
			groupsNode.updateInformationDisplay();
		}
	}

	/**
	 * Tells its UserServer to edit the UserServerUserGroup passed to it.
	 */
	public void editUserGroup(UserServerUserGroup usUserGroup)
	{
		debugOut("Editing user group: " + usUserGroup);
		userServer.editDataObject(usUserGroup);
	}


	/**
	 * Creates a new, unrecognized UserServerUserProfile, and has its userServer
	 * add it to the editor (i.e., the list of changes to be committed).
	 */
	public void createNewUserProfile()
	{
		// Unlike the other new-record constructors, this one takes the server first and the ID
		// second.
		userServer.addDataObject(new UserServerUserProfile(userServer,
			userServer.getUserServerConnector().getNextValidUserProfileID()));
	}

	/**
	 * Removes the UserServerUserProfiles from the UserServer object.
	 */
	public void removeUserProfiles(Vector usUserProfiles)
	{
		debugOut("Removing profiles: " + usUserProfiles);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected profiles?", "Delete Confirmation"))
		{
			for (int i = 0; i < usUserProfiles.size(); i++)
			{
				// Every element must be a UserServerUserProfile, or this cast throws
				// ClassCastException.
				userServer.removeDataObject((UserServerUserProfile)usUserProfiles.elementAt(i));
			}
			profilesNode.updateInformationDisplay();
		}
	}

	/**
	 * Tells its UserServer to edit the UserServerUserProfile passed to it.
	 */
	public void editUserProfile(UserServerUserProfile usUserProfile)
	{
		debugOut("Editing user profile: " + usUserProfile);
		userServer.editDataObject(usUserProfile);
	}


	/**
	 *	Returns the list of image group files for the given collection and group.
	 *
	 *	@param	collectionName	the name of the collection to get files for
	 *	@param	groupName		the name of the group to get files for
	 */
	public List getImageGroupFileList(String collectionName, String groupName)
	{
		if (userServer.doesImageGroupFilePathExist())
		{
			return userServer.getImageGroupFileList(collectionName, groupName);
		}
		else
		{
			insightAdministrator.showWarningDialog(
				"Image group file path (" + userServer.getImageGroupFilePath() + ") is not valid.\n"
				+ "Right-click on \"Image Group Files\" to set the path.",
				"Specify Image Group File Path");
			// When the path is invalid, callers get an empty list rather than null, after a
			// warning has been shown.
			return new Vector<ImageGroupFileDataObject>(0);
		}
	}


	/**
	 *	Returns the image group file with the given name for the given collection and group.
	 *
	 *	@param	collectionName	the name of the collection to get files for
	 *	@param	groupName		the name of the group to get files for
	 *	@param	filename		the name of the file to get
	 */
	public ImageGroupFile getImageGroupFile(String collectionName, String groupName, String filename)
	{
		if (userServer.doesImageGroupFilePathExist())
		{
			return userServer.getImageGroupFile(collectionName, groupName, filename);
		}
		else
		{
			insightAdministrator.showWarningDialog(
				"Image group file path (" + userServer.getImageGroupFilePath() + ") is not valid.\n"
				+ "Right-click on \"Image Group Files\" to set the path.",
				"Specify Image Group File Path");
			// When the path is invalid, callers get null after a warning, so they must check for
			// null.
			return null;
		}
	}


	/**
	 *	Start the process of editing the given image group file meta-data object.
	 */
	public void editImageGroupFile(ImageGroupFileDataObject igfDataObject)
	{
		debugOut("Editing image group file: " + igfDataObject);
		userServer.editDataObject(igfDataObject);
	}


	/**
	 *	After confirmation, deletes the given image group files, showing a warning
	 *	for each file that could not be deleted.
	 *
	 *	@param	collectionName		the name of the collection to which the file belongs
	 *	@param	groupName			the name of the group to which the file belongs
	 *	@param	imageGroupFiles		the images to be deleted
	 */
	public void deleteImageGroupFiles(String collectionName, String groupName, Vector imageGroupFiles)
	{
		debugOut("Deleting image group files: " + imageGroupFiles);
		// A null or empty selection returns before any confirmation prompt appears.
		if (imageGroupFiles == null || imageGroupFiles.size() <= 0)
		{
			return;
		}

		// The noun is plural unless exactly one file is selected. One file gives "...image group
		// file?"; three give "...image group files?".
		String prompt = "Are you sure you want to delete the selected image group file"
			+ ((imageGroupFiles.size() == 1) ? "" : "s") + "?";

		if (insightAdministrator.showYesNoConfirmDialog(prompt, "Delete Confirmation"))
		{
			for (int i=0; imageGroupFiles != null && i < imageGroupFiles.size(); i++)
			{
				ImageGroupFileDataObject igfDataObject = (ImageGroupFileDataObject)imageGroupFiles.get(i);
				// A failed deletion shows a warning for that file and then moves on to the rest.
				if (!userServer.deleteImageGroupFile(collectionName, groupName, igfDataObject.getImageGroupFile()))
				{
					insightAdministrator.showWarningDialog(
						"Unable to delete image group file " + igfDataObject.getName(), "Deletion Error");
				}
			}
		}
	}


	/**
	 *	Start the process of editing the image group file path.
	 */
	public void editImageGroupFilePath()
	{
		debugOut("Editing image group file path: ");
		userServer.editDataObject(new UsImageGroupFilePath(this));
	}


	/**
	 *	Loads the properties file at the given path and returns its properties;
	 *	returns empty properties if the file cannot be read.
	 */
	protected Properties loadProperties(String configFileURLString)
	{
		String configFilePath = configFileURLString;
		FileInputStream in = null;
		// The Properties object is created before the try block, so a read failure returns empty
		// properties rather than null.
		Properties p = new Properties();

		try
		{
			in = new FileInputStream(configFilePath);
			p.load(in);
			in.close();
		}
		catch (IOException e)
		{
			debugOut("Cannot read configuration file. exc: " + e);
		}

		return p;
	}


	/**
	 *	Prints the given debug text at level 2.
	 */
	public static void debugOut(String text)
	{
		// Messages without an explicit level are logged at level 2.
		debugOut(text, 2);
	}



	/**
	 *	Prints the given debug text, prefixed with the class name, at the given level.
	 */
	public static void debugOut(String text, int atLevel)
	{
		Debug.debugOut("UserServerNode: " + text, atLevel);
	}


}
