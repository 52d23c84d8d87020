/*
 * Tree node for one registered user server in the administration tree, backed by a UserServer
 * model that it links to itself in the constructor. Menu commands arrive in actionPerformed and
 * are routed to login, removal, creation or path editing; commands it does not match go to the
 * superclass. A successful doConnect adds the child category nodes under this node, and disconnect
 * strips them again, while refreshData keeps the label and tree display in step with the
 * connection state. The create, remove and edit helpers build or cast data objects and pass them
 * to the UserServer, which does the actual work. Image group file access first checks that the
 * configured path exists and warns the user when it does not.
 */
package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdminAccountsNode;
import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.collection.UserServerCollectionsNode;
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.admin.userserver.share.UserServerSharesNode;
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

public class UserServerNode extends AdministeredServerNode
{
  /**
   * These strings are compared with exact, case-sensitive equals against the action command of
   * incoming events, so the text on the sending menu item must match character for character.
   */
  public static final String COMMAND_NEW_COLLECTION    = "New Collection Command";
  public static final String COMMAND_DELETE_COLLECTION = "Delete Collection Command";
  public static final String COMMAND_EDIT_COLLECTION   = "Edit Collection Command";

  public static final String COMMAND_NEW_USER    = "New User Command";
  public static final String COMMAND_DELETE_USER = "Delete User Command";
  public static final String COMMAND_EDIT_USER   = "Edit User Command";

  public static final String COMMAND_NEW_USER_GROUP    = "New User Group Command";
  public static final String COMMAND_DELETE_USER_GROUP = "Delete User Group Command";
  public static final String COMMAND_EDIT_USER_GROUP   = "Edit User Group Command";

  public static final String COMMAND_NEW_USER_SHARE    = "New User Share Command";
  public static final String COMMAND_DELETE_USER_SHARE = "Delete User Share Command";
  public static final String COMMAND_EDIT_USER_SHARE   = "Edit User Share Command";

  public static final String COMMAND_NEW_USER_PROFILE    = "New User Profile Command";
  public static final String COMMAND_DELETE_USER_PROFILE = "Delete User Profile Command";
  public static final String COMMAND_EDIT_USER_PROFILE   = "Edit User Profile Command";

  // UserServerNode specific commands
  public static final String COMMAND_VIEW_RENAME_IGF   = "view-rename-image-group-file";
  public static final String COMMAND_DELETE_IGF        = "delete-image-group-file";
  public static final String COMMAND_EDIT_IMAGE_GROUP_FILE_PATH = "Edit Image Group File Path";

  public static final String STORE_USER_SERVER_IMAGE_GROUP_FILE_PATH = "US_IMAGE_GROUP_FILE_PATH";

  /**
   * Model behind this node; the constructor points it back at this node, so each can reach the
   * other.
   */
  protected UserServer userServer = null;
  /**
   * The category nodes below are created lazily on the first successful doConnect and kept in
   * these fields, so a later reconnect re-adds the same instances rather than building new ones.
   */
  protected UserServerCollectionsNode collectionsNode = null;
  protected UserServerUsersNode usersNode = null;
  protected UserServerUserGroupsNode groupsNode = null;
  protected UserServerSharesNode sharesNode = null;
  protected UserServerUserProfilesNode profilesNode = null;

  protected UsImageGroupFilesNode imageGroupFilesNode = null;

  public UserServerNode(UserServer userServer)
  {
    super(userServer);

    this.userServer = userServer;
    // Registers this node with the model so the UserServer can reach its tree node.
    userServer.setNode(this);
  }

  protected void createInformationModel()
  {
    // An empty string rather than null marks the model as built, so getDisplayComponent calls this
    // only once.
    labelText = "";
  }

  public void actionPerformed(ActionEvent evt)
  {
    // "Remove Command" is matched as a literal rather than one of the constants declared above.
    if (evt.getActionCommand().equals("Remove Command"))
    {
      debugOut("Remove UserServer.");
      if (insightAdministrator.showYesNoConfirmDialog(
        "Are you sure you want to delete this UserServer registration?",
        "Delete Confirmation"))
      {
        // The node is taken out of the tree and the store only when disconnect reports success; on
        // failure the registration stays and only a debug line is written.
        if (userServer.disconnect())
        {
          // The parent is captured before removal because the node no longer has that parent
          // afterwards, and the parent's subtree is what must be reloaded.
          TreeNode oldTreeNodeParent = getParent();
          removeFromParent();
          insightAdministrator.reloadTreeModel(oldTreeNodeParent);
          insightAdministrator.removeUserServerFromStore(userServer.getName());
        }
        else
        {
          debugOut("Couldn't disconnect UserServer.");
        }
      }
    }
    else if (evt.getActionCommand().equals(COMMAND_NEW_COLLECTION))
    {
      debugOut("Add a new collection.");
      createNewCollection();
    }
    else if (evt.getActionCommand().equals(COMMAND_NEW_USER))
    {
      debugOut("Add a new user.");
      createNewUser();
    }
    else if (evt.getActionCommand().equals(COMMAND_NEW_USER_GROUP))
    {
      debugOut("Add a new user group.");
      createNewUserGroup();
    }
    else if (evt.getActionCommand().equals(COMMAND_NEW_USER_SHARE))
    {
      debugOut("Add a new user share.");
      createNewUserShare();
    }
    else if (evt.getActionCommand().equals(COMMAND_NEW_USER_PROFILE))
    {
      debugOut("Add a new user profile.");
      createNewUserProfile();
    }
    else if (evt.getActionCommand().equals(COMMAND_EDIT_IMAGE_GROUP_FILE_PATH))
    {
      debugOut("Edit image group file path.");
      editImageGroupFilePath();
    }
    else
    {
      // Unmatched commands fall through so commands handled by the superclass keep working.
      super.actionPerformed(evt);
    }
  }

  public void connect()
  {
    debugOut("Connect UserServer.");

    // Login form described as an editable data object; save reads back the component built in
    // getEditComponent, so getEditComponent must run first or connectComponent is still null.
    EditableDataObject loginObject = new EditableDataObject()
      {
        private UserServerConnectEditComponent connectComponent = null;

        public EditComponent getEditComponent()
        {
          connectComponent = new UserServerConnectEditComponent();
          boolean rememberPass = userServer.isPasswordRemembered();
          String username = userServer.getAccountUsername();
          // The password field is prefilled only when the account is set to remember it; otherwise
          // it starts empty.
          String password = "";

          if (rememberPass == true)
          {
            password = userServer.getAccountPassword();
          }

          connectComponent.getUsernameField().setText(username);
          connectComponent.getPasswordField().setText(password);
          connectComponent.getRememberCheckBox().setSelected(rememberPass);
          // Selecting the username lets the user type over it at once.
          connectComponent.getUsernameField().selectAll();

          return connectComponent;
        }

        public void save()
        {
          doConnect(
            connectComponent.getUsernameField().getText(),
            new String(connectComponent.getPasswordField().getPassword()),
            connectComponent.getRememberCheckBox().isSelected());
        }

        // Nothing changes until save, so cancelling has nothing to undo.
        public void cancel()
        {
        }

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

    EditDialog dlg = new EditDialog(insightAdministrator.getFrame(), true, loginObject);
    dlg.show();
  }

  /**
   * Refuses a second login while connected, returning before any state changes or refresh. The
   * credentials and the remember flag are stored before the connection attempt, so they keep the
   * new values even when the attempt fails.
   */
  public void doConnect(String username, String password,
    boolean rememberPass)
  {
    if (userServer.isConnected())
    {
      insightAdministrator.showWarningDialog(
        "Already connected.  Disconnect first, and then try connecting again.",
        "Already Connected");
      return;
    }

    this.username = username;
    this.password = password;

    userServer.setPasswordRemembered(rememberPass);

    if (userServer.connect(username, password))
    {
      if (adminAccountsNode == null)
      {
        adminAccountsNode = new AdminAccountsNode(this);
      }

      // Children are appended in this order: admin accounts, users, groups, shares, collections,
      // image group files. That order is the order they show in the tree.
      add(adminAccountsNode);

      if (usersNode == null)
      {
        usersNode = new UserServerUsersNode(this);
      }

      add(usersNode);

      if (groupsNode == null)
      {
        groupsNode = new UserServerUserGroupsNode(this);
      }

      add(groupsNode);

      if (sharesNode == null)
      {
        sharesNode = new UserServerSharesNode(this);
      }

      add(sharesNode);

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

      // Expanded only after all children are added, so the user sees the full set.
      expandNode();
    }

    // Runs whether or not the connection succeeded, so the label and the tree reflect the current
    // state either way.
    refreshData();
  }

  /**
   * The result of the model's disconnect is ignored. Children are removed regardless, but the
   * category nodes stay in their fields for reuse on reconnect.
   */
  public void disconnect()
  {
    debugOut("Disconnect UserServer.");

    userServer.disconnect();
    removeAllChildren();
    refreshData();
  }

  public void edit()
  {
    debugOut("Edit UserServer.");
    userServer.edit();
  }

  /**
   * Builds the label from connection state. A server named "Main" with account "admin" shows "Main
   * (admin)" when connected, and just "Main" when disconnected or when the username is empty. The
   * tree model is then reloaded from this node so the new text and the connection-dependent icon
   * are repainted.
   */
  public void refreshData()
  {
    if (userServer.getAccountUsername().equals("") || !userServer.isConnected())
    {
      setText(userServer.getName());
    }
    else
    {
      setText(userServer.getName() +
        " (" + userServer.getAccountUsername() + ")");
    }

    userServer.getInsightAdministrator().reloadTreeModel(this);
  }

  public UserServer getUserServer()
  {
    return userServer;
  }

  public AdminAccount getAdminAccount()
  {
    return userServer.getAdminAccount();
  }

  public JComponent getDisplayComponent()
  {
    // A new JLabel is returned on every call; with the text set by createInformationModel it is
    // empty.
    if (labelText == null)
    {
      createInformationModel();
    }

    return new JLabel(labelText);
  }

  public ImageIcon getIcon()
  {
    // The connected and disconnected icons are cached separately and chosen by the connection
    // state at each call, so a refresh after connecting or disconnecting swaps the icon.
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
        disconnectedIcon = IconMaker.createImage(
          "images/disconnected-user-server-node-icon.gif");
      }

      return disconnectedIcon;
    }
  }

  /**
   * The connector supplies the next valid ID, the new object wraps it, and the model adds it.
   * Users and groups follow the same pattern.
   */
  public void createNewCollection()
  {
    userServer.addDataObject(new UserServerCollection(
      userServer.getUserServerConnector().getNextValidCollectionID(),
      userServer));
  }

  /**
   * One confirmation covers the whole selection. Each element is cast to UserServerCollection, so
   * the vector must hold only collections or the cast throws. An empty vector still prompts and
   * then refreshes.
   */
  public void removeCollections(Vector collectionsToRemove)
  {
    //remove the selected collections

    debugOut("Removing collections: " + collectionsToRemove);

    if (insightAdministrator.showYesNoConfirmDialog(
      "Are you sure you want to delete the selected collections?",
      "Delete Confirmation"))
    {
      for (int i = 0; i < collectionsToRemove.size(); i++)
      {
        userServer.removeDataObject((UserServerCollection)collectionsToRemove.elementAt(i));
      }

      // The collections node display is refreshed once, after all removals.
      collectionsNode.updateInformationDisplay();
    }
  }

  public void editCollection(UserServerCollection collectionObject)
  {
    debugOut("Editing collection: " + collectionObject);
    userServer.editDataObject(collectionObject);
  }

  public void createNewUser()
  {
    userServer.addDataObject(new UserServerUser(
      userServer.getUserServerConnector().getNextValidUserID(),
      userServer));
  }

  /**
   * Same flow as removeCollections, with every element cast to UserServerUser and the users node
   * refreshed at the end.
   */
  public void removeUsers(Vector usersToRemove)
  {
    //remove the selected users

    debugOut("Removing users: " + usersToRemove);

    if (insightAdministrator.showYesNoConfirmDialog(
      "Are you sure you want to delete the selected users?",
      "Delete Confirmation"))
    {
      for (int i = 0; i < usersToRemove.size(); i++)
      {
        userServer.removeDataObject((UserServerUser)usersToRemove.elementAt(i));
      }

      usersNode.updateInformationDisplay();
    }
  }

  public void editUser(UserServerUser userObject)
  {
    debugOut("Editing user: " + userObject);
    userServer.editDataObject(userObject);
  }

  public void createNewUserGroup()
  {
    userServer.addDataObject(new UserServerUserGroup(
      userServer.getUserServerConnector().getNextValidUserGroupID(),
      userServer));
  }

  /**
   * Same flow for groups; every element must be a UserServerUserGroup.
   */
  public void removeUserGroups(Vector groupsToRemove)
  {
    //remove the selected groups

    debugOut("Removing groups: " + groupsToRemove);

    if (insightAdministrator.showYesNoConfirmDialog(
      "Are you sure you want to delete the selected groups?",
      "Delete Confirmation"))
    {
      for (int i = 0; i < groupsToRemove.size(); i++)
      {
        userServer.removeDataObject(
          (UserServerUserGroup)groupsToRemove.elementAt(i));
      }

      groupsNode.updateInformationDisplay();
    }
  }

  public void editUserGroup(UserServerUserGroup groupObject)
  {
    debugOut("Editing user group: " + groupObject);
    userServer.editDataObject(groupObject);
  }

  public void createNewUserProfile()
  {
  }

  /**
   * Same flow for profiles, refreshing profilesNode after the loop.
   */
  public void removeUserProfiles(Vector profilesToRemove)
  {
    //remove the selected user profiles

    debugOut("Removing profiles: " + profilesToRemove);

    if (insightAdministrator.showYesNoConfirmDialog(
      "Are you sure you want to delete the selected profiles?",
      "Delete Confirmation"))
    {
      for (int i = 0; i < profilesToRemove.size(); i++)
      {
        userServer.removeDataObject(
          (UserServerUserProfile)profilesToRemove.elementAt(i));
      }

      profilesNode.updateInformationDisplay();
    }
  }

  public void editUserProfile(UserServerUserProfile profileObject)
  {
    debugOut("Editing user profile: " + profileObject);
    userServer.editDataObject(profileObject);
  }

  /**
   * When the image group file path does not exist, the user is warned with the current path and an
   * empty Vector is returned, so callers can iterate without a null check.
   */
  public List getImageGroupFileList(String collectionID, String groupName)
  {
    if (userServer.doesImageGroupFilePathExist() == true)
    {
      return userServer.getImageGroupFileList(collectionID, groupName);
    }
    else
    {
      insightAdministrator.showWarningDialog(
        "Image group file path (" + userServer.getImageGroupFilePath() +
          ") is not valid.\nRight-click on \"Image Group Files\" to set the path.",
        "Specify Image Group File Path");
    }

    return new Vector(0);
  }

  /**
   * Unlike the list method, this returns null when the path is invalid, so callers must check for
   * null.
   */
  public ImageGroupFile getImageGroupFile(String collectionID,
    String groupName, String filename)
  {
    if (userServer.doesImageGroupFilePathExist() == true)
    {
      return userServer.getImageGroupFile(collectionID, groupName, filename);
    }
    else
    {
      insightAdministrator.showWarningDialog(
        "Image group file path (" + userServer.getImageGroupFilePath() +
          ") is not valid.\nRight-click on \"Image Group Files\" to set the path.",
        "Specify Image Group File Path");
    }

    return null;
  }

  public void editImageGroupFile(ImageGroupFileDataObject imageGroupFile)
  {
    debugOut("Editing image group file: " + imageGroupFile);
    userServer.editDataObject(imageGroupFile);
  }

  public void deleteImageGroupFiles(String collectionID, String groupName,
    Vector imageGroupfilesToDelete)
  {
    debugOut("Deleting image group files: " + imageGroupfilesToDelete);

    // A null or empty list skips the dialog entirely. The prompt is worded by count: one file
    // gives "file?", three give "files?".
    if ((imageGroupfilesToDelete != null) && (imageGroupfilesToDelete.size() > 0) &&
      (insightAdministrator.showYesNoConfirmDialog("Are you sure you want to " +
      "delete the selected image group file" +
      ((imageGroupfilesToDelete.size() == 1) ? "" : "s") + "?",
      "Delete Confirmation") == true))
    {
      for (int i = 0; (imageGroupfilesToDelete != null) &&
        (i < imageGroupfilesToDelete.size()); i++)
      {
        ImageGroupFileDataObject fileToDelete =
          (ImageGroupFileDataObject)imageGroupfilesToDelete.get(i);

        // The wrapper's underlying ImageGroupFile is what the model deletes. A failure is reported
        // for that file alone, and the loop continues with the rest.
        if (userServer.deleteImageGroupFile(collectionID, groupName,
          fileToDelete.getImageGroupFile()) == false)
        {
          insightAdministrator.showWarningDialog("Unable to delete " +
            "image group file " + fileToDelete.getName(), "Deletion Error");
        }
      }
    }
  }

  public void editImageGroupFilePath()
  {
    debugOut("Editing image group file path: ");
    // The path is edited through the same editDataObject route as other data objects, wrapped in
    // an object bound to this node.
    userServer.editDataObject(new UsImageGroupFilePath(this));
  }

  /**
   * Returns an empty Properties when the file cannot be opened. If reading fails partway, the
   * result holds whatever entries were loaded before the failure.
   */
  protected Properties loadProperties(String propFilePath)
  {
    String configFilePath = propFilePath;

    Properties configProperties = new Properties();

    try
    {
      FileInputStream propFile = new FileInputStream(configFilePath);
      configProperties.load(propFile);
      propFile.close();
    }
    catch (IOException exc)
    {
      // well, we tried, it just didn't work.
      debugOut ("Cannot read configuration file. exc: " + exc);
    }

    return configProperties;
  }

  /**
   * Unlike the other constructors here, UserServerShare takes the server first and the ID second.
   */
  public void createNewUserShare()
  {
    userServer.addDataObject(new UserServerShare(userServer,
      userServer.getUserServerConnector().getNextValidShareID ()));
  }

  /**
   * Same flow as the other removals; every element must be a UserServerShare, and the shares node
   * is refreshed once at the end.
   */
  public void removeUserShares(Vector sharesToRemove)
  {
    //remove the selected shares

    debugOut("Removing shares: " + sharesToRemove);

    if (insightAdministrator.showYesNoConfirmDialog(
      "Are you sure you want to delete the selected shares?",
      "Delete Confirmation"))
    {
      for (int i = 0; i < sharesToRemove.size(); i++)
      {
        userServer.removeDataObject(
          (UserServerShare)sharesToRemove.elementAt(i));
      }

      sharesNode.updateInformationDisplay();
    }
  }

  public void editUserShare(UserServerShare shareObject)
  {
    debugOut("Editing user share: " + shareObject);
    userServer.editDataObject(shareObject);
  }

  /**
   * Logs at Debug.MEDIUM by default.
   */
  public static void debugOut(String text)
  {
    debugOut(text, Debug.MEDIUM);
  }

  public static void debugOut(String text, int level)
  {
    // Each message is prefixed with the class name so its source can be told apart in shared debug
    // output.
    Debug.debugOut("UserServerNode: " + text, level);
  }
}
