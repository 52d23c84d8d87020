package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.AdministeredServerEditComponent;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.config.UserServerConfigurationFileProperties;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfile;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageGroupFileManager;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
* The <CODE>UserServer</CODE> class represents user servers used during
* image collection searching and retrieval. Among other things, it allows
* editing of its properties and retrieval of its image collections.
*/

public class UserServer extends AdministeredServer
{
	//--------------------------------------------------------------------------------------------------------------------
	// static variables
	//--------------------------------------------------------------------------------------------------------------------


	public static String USER_CONNECT_STRING_KEY = "UserDatabaseConnect";  // key for the user connect string property

	//--------------------------------------------------------------------------------------------------------------------
	// Instance variables
	//--------------------------------------------------------------------------------------------------------------------

	private Vector userGroups = new Vector(); // a vector of this user server's user groups
												  // if empty or null, the groups have no been loaded yet

	// hashatables of edit dialogs and their corresponding objects
	private Hashtable collectionsTable = new Hashtable();
	private Hashtable usersTable = new Hashtable();
	private Hashtable groupsTable = new Hashtable();
	private Hashtable profilesTable = new Hashtable();
	private Hashtable imageGroupFilesTable = new Hashtable();  // edit image group files
	// edit image group file path dialogs
	private Hashtable imageGroupFilePathsTable = new Hashtable();

	// image group file manager--handles the retrieval and storage of the image group files
	private ImageGroupFileManager igfManager = new ImageGroupFileManager(null, false);


	//--------------------------------------------------------------------------------------------------------------------
	// constructor
	//--------------------------------------------------------------------------------------------------------------------


	/**
	* Constructor to initialize a user server object
	*
	* @param name the name of this user server
	* @param insightAdministrator the insight administrator that corresponds to this user server
	*/
	public UserServer(String name, InsightAdministrator insightAdministrator)
	{
		super(name, insightAdministrator);
	}


	//--------------------------------------------------------------------------------------------------------------------
	// Method that returns the key user property for the connect string.
	//--------------------------------------------------------------------------------------------------------------------


	public String getConnectStringKey()
	{
		// The same key names the connect string in the connector properties built in
		// getUserServerConnector.
		return USER_CONNECT_STRING_KEY;
	}

	//--------------------------------------------------------------------------------------------------------------------
	// edit-related functions
	//--------------------------------------------------------------------------------------------------------------------


	/**
	* Sets the node for this user server
	*
	* @param node the node in the tree of the user server
	*/
	public void setNode(UserServerNode node)
	{
		// Must be set before commitEdit or updateParentNode, which use parentNode and cast it to
		// UserServerNode.
		parentNode = node;
	}


	/**
	* Brings up an edit dialog for this user server, if one is not already open.
	*/
	public void edit()
	{
		//if an edit dialog hasn't already been created
		if (editDialog == null)
		{
			// The name is captured before the dialog can change it. That way commitEdit removes
			// the stored entry under the old name when the server is renamed.
			oldName = getName();

			//create a new edit dialog for this selected user server
			editDialog = new EditDialog(insightAdministrator.getFrame(), true, this);
			editDialog.show();
		}
		else
		{
			// While a dialog is open, another edit call only brings it forward.
			insightAdministrator.setSelectedFrame(editDialog);
		}
	}


	/**
	* Stores this user server's information to the data store
	*/
	public void commitEdit()
	{
		// Nothing is stored until creation has completed.
		if (creationCompleted)
		{
			// Removing before registering keeps a rename from leaving the old entry behind.
			insightAdministrator.removeUserServerFromStore(oldName);
			insightAdministrator.registerNewUserServer(this);

			//refresh the node so the GUI is updated
			parentNode.refreshData();
		}
	}


	/**
	* Returns the <CODE>UserServerConnector</CODE> used by this <CODE>UserServer</CODE>.
	* If one has not already been created, it is created first.
	*
	* @return UserServerConnector
	*/
	public AdministeredServerConnector getServerConnector()
	{
		return getUserServerConnector();
	}


	/**
	* Saves user server information to disk.
	*/
	public void saveToDisk()
	{
		// for user servers, if we have been added before, we have to remove the old user server data first.
		if (creationCompleted)
		{
			// Unlike commitEdit, this removes under the current name, so it relies on the name
			// being unchanged since the last store. When creation is incomplete, nothing is
			// written.
			insightAdministrator.removeUserServerFromStore(getName());
		}

		// either way, add the user server
		if (creationCompleted)
		{
			insightAdministrator.registerNewUserServer(this);
		}
	}


	/**
	* Returns the <CODE>UserServerConnector</CODE> used by this <CODE>UserServer</CODE>.
	* If one has not already been created, it is created first.
	*
	* @return UserServerConnector
	*/
	public UserServerConnector getUserServerConnector()
	{
		// The connector is built once from the field values at the first call, and later changes
		// to those fields do not reach an existing connector. Properties rejects null values with
		// a NullPointerException, so all six values must be set by then.
		if (serverConnector == null)
		{
			Properties props = new Properties();
			props.setProperty("DefaultUsername", databaseUsername);
			props.setProperty("DefaultPassword", databasePassword);
			props.setProperty("DatabaseConnector", databaseConnector);
			props.setProperty("JDBCDriverName", jdbcDriverName);
			props.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			props.setProperty(getConnectStringKey(), connectString);

			serverConnector = new UserServerConnector(this, props);
		}

		return (UserServerConnector) serverConnector;
	}


	/**
	* Returns the <CODE>EditComponent</CODE> for this object.
	*
	* @return EditComponent the edit component for this user server
	*/
	public EditComponent getEditComponent()
	{
		debugOut("in getEditComponent");
		// A new component is made on every call, replacing the previous one.
		editComponent = new AdministeredServerEditComponent(this);

		editComponent.getNameLabel().setText("User Manager Name:");
		// The list of existing names is taken now, so servers registered later are not in it.
		editComponent.getNameField().setInputVerifier(
			new NonDuplicateJTextComponentVerifier(InsightAdministrator.getExistingUserServerNames(name)));
		editComponent.getNameField().setText(getName());

		// Each field is filled only when its value is non-empty. Otherwise it keeps the
		// component's own default.
		if (getConnectString() != null && getConnectString().length() > 0)
		{
			editComponent.getConnectStringField().setText(getConnectString());
		}

		if (databaseUsername != null && databaseUsername.length() > 0)
		{
			editComponent.getDatabaseUsernameField().setText(databaseUsername);
		}

		if (databasePassword != null && databasePassword.length() > 0)
		{
			editComponent.getDatabasePasswordField().setText(databasePassword);
		}

		if (databaseConnector != null && databaseConnector.length() > 0)
		{
			editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
		}

		if (jdbcDriverName != null && jdbcDriverName.length() > 0)
		{
			editComponent.getJdbcDriverNameField().setText(jdbcDriverName);
		}

		if (jdbcUrlPrefix != null && jdbcUrlPrefix.length() > 0)
		{
			editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
		}

		if (configFilePath != null && configFilePath.length() > 0)
		{
			editComponent.getConfigFileNameField().setText(configFilePath);
		}

		// This runs after every field is filled, so it works from the stored values.
		editComponent.setJdbcFieldsAppropriately();

		// The name is selected so that typing replaces it. The caret at 0 shows the start of a
		// long config path.
		editComponent.getNameField().selectAll();
		editComponent.getConfigFileNameField().setCaretPosition(0);

		return editComponent;
	}


	/**
	* Returns the text for the save button on the edit dialog.
	*
	* @return String the button text
	*/
	public String getSaveButtonText()
	{
		if (isNew())
		{
			return "Save";
		}
		else
		{
			return "Save";
		}
	}


	/**
	* Returns whether or not the user manager is new
	*
	* @return boolean true if the user manager is new, false otherwise
	*/
	public boolean isNew()
	{
		// An empty name marks a server not yet registered. A null name counts as not new.
		return "".equals(getName());
	}


	/**
	* Returns the title of the EditDialog that edits this user server.
	*
	* @return String the title of the EditDialog that edits this user server
	*/
	public String getEditWindowTitle()
	{
		if (isNew())
		{
			return "Register New User Manager";
		}
		else
		{
			return "Edit User Manager - " + getName();
		}
	}


	/**
	* Returns the edit window icon used by the edit dialogs of this user server.
	*
	* @return ImageIcon the window icon
	*/
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-node-icon.gif");
	}

	/**
	* Returns a hashtable of edit dialogs for a specified user record.
	*
	* @param object the data object whose associated edit dialogs are being retrieved
	* @return Hashtable the hashtable of edit dialogs of the data object
	*/
	protected Hashtable getEditDialogCache(EditableDataObject object)
	{
		// A null object has no cache, and types not listed fall to the superclass.
		if (object != null)
		{
			if (object instanceof UserServerCollection)
			{
				return collectionsTable;
			}
			else if (object instanceof UserServerUser)
			{
				return usersTable;
			}
			else if (object instanceof UserServerUserGroup)
			{
				return groupsTable;
			}
			else if (object instanceof UserServerUserProfile)
			{
				return profilesTable;
			}
			else if (object instanceof ImageGroupFileDataObject)
			{
				return imageGroupFilesTable;
			}
			else if (object instanceof UsImageGroupFilePath)
			{
				return imageGroupFilePathsTable;
			}
			else
			{
				return super.getEditDialogCache(object);
			}
		}

		return null;
	}


	/**
	* Updates the parent node of a specified data object so that its data can be fully refreshed
	*
	* @param object the data object whose specified node is being updated
	*/
	protected void updateParentNode(EditableDataObject object)
	{
		if (object != null)
		{
			// The casts below need parentNode to be a UserServerNode. UsImageGroupFilePath has its
			// own dialog cache but no branch here, so the superclass handles it.
			if (object instanceof UserServerCollection)
			{
				//refresh the collection node so the live edit changes can be updated
				((UserServerNode) parentNode).collectionsNode.updateInformationDisplay();
			}
			else if (object instanceof UserServerUser)
			{
				//refresh the user node so the live edit changes can be updated
				((UserServerNode) parentNode).usersNode.updateInformationDisplay();
			}
			else if (object instanceof UserServerUserGroup)
			{
				//refresh the group node so the live edit changes can be updated
				((UserServerNode) parentNode).groupsNode.updateInformationDisplay();
			}
			else if (object instanceof UserServerUserProfile)
			{
				//refresh the profile node so the live edit changes can be updated
				((UserServerNode) parentNode).profilesNode.updateInformationDisplay();
			}
			else if (object instanceof ImageGroupFileDataObject)
			{
				//refresh the image group file's display so the live edit changes can be updated
				((ImageGroupFileDataObject) object).updateInformationDisplay();
			}
			else
			{
				super.updateParentNode(object);
			}
		}
	}


	//--------------------------------------------------------------------------------------------------------------------
	// data retrieval functions
	//--------------------------------------------------------------------------------------------------------------------

	/**
	* Gets a vector of the user server's collections from the user server database.
	* Connects to the user server database to get collection records.
	*
	* @return Vector
	*/
	public Vector getCollections()
	{
		// Without read permission, a new empty Vector is returned each time, with no server call
		// and no wait cursor.
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector collections = getUserServerConnector().getCollectionRecords();

			insightAdministrator.showWaitCursor(false);
			return collections;
		}
		// having no read permission is not an error
		else
		{
			return new Vector();
		}
	}


	/**
	* Returns the information pertaining to the languages available for this user server. The data is
	* taken from the names of the conf files next to the config file, or else from the user server connector.
	*
	* @return Vector a list of the available locales for this user server
	*/
	public Vector getAvailableLocales()
	{
		debugOut("in getAvailableLocales()...", 2);

		try
		{
			// With no config file there is no directory to scan, so the connector is asked
			// directly.
			if (configFilePath == null || configFilePath.equals("")) {
				return getUserServerConnector().getCollectionsLanguages();
			}

			// get the directory in which the user server resides
			String loadFilePath = getConfigFilePath();
			debugOut("loadFilePath is: " + loadFilePath, 3);

			Vector locales = new Vector();

			if (loadFilePath != null)
			{
				// A bare file name has no parent. The resulting null makes new File throw, and the
				// catch falls back to the connector.
				String pathToServer = (new File(loadFilePath)).getParent();
				debugOut("pathToServer is: " + pathToServer, 3);

				// go through the given directory, and get all of the conf files
				File[] filesArray = (new File(pathToServer)).listFiles();
				for(int i=0; i<filesArray.length; i++)
				{
					String currentFile = filesArray[i].getName();
					// Any name ending in "conf" counts, with or without a dot before it.
					if (currentFile.endsWith("conf"))
					{
						// A matching name without a dot makes indexOf return -1 and substring
						// throw. That abandons the whole scan in favour of the connector.
						int firstGarbageIndex = currentFile.indexOf(".");
						String filenameBody = currentFile.substring(0, firstGarbageIndex);

						debugOut("filenameBody is: " + filenameBody);

						// The first token is skipped. "server_en_US.conf" gives the body
						// "server_en_US", the tokens [server, en, US] and Locale("en", "US"),
						// while "server.conf" gives Locale("", "").
						Vector currentIdentifier = new Vector();
						// split the conf filename into its language and country values
						for(StringTokenizer middleTokenizer = new StringTokenizer(filenameBody, "_");middleTokenizer.hasMoreTokens();)
							currentIdentifier.addElement(middleTokenizer.nextToken());

						String currentLanguageCode = "";
						String currentCountryCode = "";
						if(currentIdentifier.size() > 1)
							currentLanguageCode = (String) currentIdentifier.elementAt(1);
						if(currentIdentifier.size() > 2)
							currentCountryCode = (String) currentIdentifier.elementAt(2);

						locales.addElement(new Locale(currentLanguageCode, currentCountryCode));
					}
				}
			}

			// locales is never null here, and an empty result falls back to the connector.
			if (locales != null && locales.size() > 0) {
				return locales;
			}
			else
			// no conf files found, so fall back to the connector
			{
				return getUserServerConnector().getCollectionsLanguages();
			}
		}
		catch (Exception e)
		{
			// Any failure while scanning returns the connector's languages instead.
			debugOut("Exception in getAvailableLocales(): " + e, 3);
			return getUserServerConnector().getCollectionsLanguages();
		}

	}


	/**
	* Gets a vector of the user server's users from the user server database.
	* Connects to the user server database to get user records.
	*
	* @return Vector
	*/
	public Vector getUsers()
	{
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector users = getUserServerConnector().getUserRecords();

			insightAdministrator.showWaitCursor(false);
			return users;
		}
		// having no read permission is not an error
		else
		{
			return new Vector();
		}
	}


	/**
	* Gets a vector of the user server's user groups from the user server database.
	* Always reloads the data from the server.
	*
	* @return Vector
	*/
	public Vector getUserGroups()
	{
		// Passes true, so each call goes to the server.
		return getUserGroups(true);
	}


	/**
	* Gets a vector of the user server's user groups from the user server database.
	* Connects to the user server database to get user records if refreshData is true
	* or if the data hasn't been retrieved yet.
	*
	* @param refreshData if true, will reload the data from the server.
	*/
	public Vector getUserGroups(boolean refreshData)
	{
		if (hasServerReadPermission(true))
		{
			// The cached Vector is reused only when refreshData is false and the Vector is
			// non-empty. An empty result is reloaded on every call.
			if (refreshData || userGroups == null || userGroups.size() == 0)
			{
				insightAdministrator.showWaitCursor(true);

				userGroups = getUserServerConnector().getUserGroupRecords();

				insightAdministrator.showWaitCursor(false);
			}

			return userGroups;
		}
		// having no read permission is not an error
		else
		{
			return new Vector();
		}
	}


	/**
	* Gets a vector of the user server's user profiles from the user server database.
	* Connects to the user server database to get user profile records.
	*
	* @return Vector
	*/
	public Vector getUserProfiles()
	{
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector profiles = getUserServerConnector().getUserProfileRecords();

			insightAdministrator.showWaitCursor(false);
			return profiles;
		}
		// having no read permission is not an error
		else
		{
			return new Vector();
		}
	}


	/**
	* Reloads the configuration file properties of this user server from its config file path.
	*/
	public void refreshConfigurationFileProperties()
	{
		debugOut("in refreshConfigurationInformation()...");
		insightAdministrator.showWaitCursor(true);

		// A new properties object is made on each refresh, built from the current configFilePath.
		configFileProperties = new UserServerConfigurationFileProperties(this, configFilePath);
		configFileProperties.refresh();

		insightAdministrator.showWaitCursor(false);
	}


	/**
	* Returns the group file path of this user server's image group file manager.
	*
	* @return String
	*/
	public String getImageGroupFilePath()
	{
		return igfManager.getGroupFilePath();
	}

	public void setImageGroupFilePath(String path)
	{
		igfManager.setGroupFilePath(path, false);
	}

	/**
	* Determines whether this user server's image group file manager's group file path exists.
	*
	* @return boolean
	*/
	public boolean doesImageGroupFilePathExist()
	{
		return igfManager.groupFilePathExists();
	}


	/**
	* Gets the list of image group file information for the specified collection
	* and language code by querying the image group file manager.
	*
	* @return List of information for image group files
	*/
	public List getImageGroupFileList(String collectionName, String languageCode)
	{
		return igfManager.getImageGroupFileInfoList(collectionName, languageCode);
	}


	/**
	* Gets the specified image group file by querying the image group file manager.
	*
	* @return ImageGroupFile
	*/
	public ImageGroupFile getImageGroupFile(String collectionName, String languageCode, String groupName)
	{
		return igfManager.getImageGroupFile(collectionName, languageCode, groupName);
	}


	/**
	* Renames the specified image group file to the given new group name by deleting it
	* and saving it again under the new name.
	*
	* @param collectionName String the name of the collection with which the file is associated
	* @param languageCode String the language of the collection with which the file is associated
	* @param igFile ImageGroupFile the image group file to be renamed.
	* @param newGroupName String the new group name to name the file
	*/
	public boolean renameImageGroupFile(String collectionName, String languageCode,
											ImageGroupFile igFile, String newGroupName)
	{
		// the file is renamed by deleting the current one and then saving a new one.
		if (deleteImageGroupFile(collectionName, languageCode, igFile))
		{
			// igFile is renamed in place and keeps the new name even if the save below fails.
			igFile.setGroupName(newGroupName);
			// If this save fails, the old file has already been deleted, so the file exists under
			// neither name.
			if (igfManager.saveImageGroupFile(collectionName, languageCode, igFile, true))
			{
				debugOut(igFile.getGroupName() + " successfully renamed.");
				return true;
			}
			else
			{
				debugOut("Could not save " + igFile.getGroupName() + ".");
				return false;
			}
		}
		else
		{
			// if we couldn't delete the current copy, then bail completely
			debugOut("Could not rename " + igFile.getGroupName() + " to " + newGroupName + "; "
								+ igFile.getGroupName() + " could not be deleted.");
			return false;
		}
	}


	/**
	* Deletes the specified image group file via the image group file manager.
	*
	* @param collectionName String the collection with which the image file is associated
	* @param languageCode String the language of the collection with which the file is associated
	* @param igFile ImageGroupFile the info object of the file to be deleted
	*
	* @return a boolean indicating whether or not the file was deleted successfully
	*/
	public boolean deleteImageGroupFile(String collectionName, String languageCode, ImageGroupFile igFile)
	{
		// igFile must be non-null, and only its group name identifies the file to delete.
		return igfManager.deleteImageGroupFile("", "", collectionName, languageCode, igFile.getGroupName(), true);
	}


	/**
	* Prints debug messages at the default debug level.
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}


	/**
	* Prints debug messages at the given debug level.
	*/
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("UserServer: " + msg, debugLevel);
	}


}
