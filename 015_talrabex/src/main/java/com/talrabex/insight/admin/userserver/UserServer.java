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
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfile;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageGroupFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * UserServer is a data object that represents
 * the field components of any UserServer server entry in the config store.
 */
public class UserServer extends AdministeredServer
{
	public static String USER_CONNECT_STRING_KEY = "UserDatabaseConnect";

	private Vector userGroups = new Vector();

	private Hashtable collectionsTable = new Hashtable();
	private Hashtable usersTable = new Hashtable();
	private Hashtable groupsTable = new Hashtable();
	private Hashtable sharesTable = new Hashtable();
	private Hashtable profilesTable = new Hashtable();
	private Hashtable imageGroupFilesTable = new Hashtable();
	private Hashtable imageGroupFilePathsTable = new Hashtable();

	//Manager for all image group file interactions
	private ImageGroupFileManager igfManager = new ImageGroupFileManager(null, false);

	/**
	 * Constructs a UserServer with the specified name
	 */
	public UserServer(String name, InsightAdministrator insightAdministrator)
	{
		super(name, insightAdministrator);
	}

	/**
	 * Returns the key associated with the connect string in the config file
	 */
	public String getConnectStringKey() { return USER_CONNECT_STRING_KEY; }

	/**
	 * Sets the parent UserServerNode for this data object.
	 */
	public void setNode(UserServerNode parentNode)
	{
		this.parentNode = parentNode;
	}

	/**
	 * @see com.talrabex.insight.admin.EditableDataObject#edit
	 */
	public void edit()
	{
		// Only one edit dialog per object is allowed. A second edit request brings the open dialog
		// to the front instead of creating another.
		if (editDialog == null)
		{
			oldName = getName();
			editDialog = new EditDialog(insightAdministrator.getFrame(), true, this);
			editDialog.show();
		}
		else
		{
			insightAdministrator.setSelectedFrame(editDialog);
		}
	}

	/**
	 * Commits a User Manager that has just been edited to the config store, registers
	 * it with the app and refreshes the parent node.
	 * Does nothing until the creation of the UserServer is complete.
	 */
	public void commitEdit()
	{
		// Until creation is complete, nothing is written to the store and the node is not
		// refreshed.
		if (creationCompleted)
		{
			// The entry is removed under the name it had when editing began, then registered under
			// the current name. A rename therefore replaces the old store entry instead of leaving
			// a duplicate.
			insightAdministrator.removeUserServerFromStore(oldName);
			insightAdministrator.registerNewUserServer(this);

			parentNode.refreshData();
		}
	}

	/**
	 * Returns the AdministeredServerConnector appropriate to this UserServer.
	 */
	public AdministeredServerConnector getServerConnector()
	{
		return getUserServerConnector();
	}

	/**
	 * Saves the information in this User Manager to disk.
	 */
	public void saveToDisk()
	{
		// Unlike commitEdit, this removes by the current name, so it only rewrites the entry and
		// never handles a rename.
		if (creationCompleted)
			insightAdministrator.removeUserServerFromStore(getName());

		if (creationCompleted)
			insightAdministrator.registerNewUserServer(this);

	}

	/**
	 * Creates and returns the UserServerConnector for communication with the database
	 * used by this UserServer.
	 */
	public UserServerConnector getUserServerConnector()
	{
		// The connector is built once and cached. Later changes to the username, password, driver
		// or connect string are not picked up while serverConnector is non-null. Properties is a
		// Hashtable, so fields that are null are left out of the properties.
		if (serverConnector == null)
		{
			Properties props = new Properties();
			setIfPresent(props, "DefaultUsername", databaseUsername);
			setIfPresent(props, "DefaultPassword", databasePassword);
			setIfPresent(props, "DatabaseConnector", databaseConnector);
			setIfPresent(props, "JDBCDriverName", jdbcDriverName);
			setIfPresent(props, "JDBCUrlPrefix", jdbcUrlPrefix);
			setIfPresent(props, getConnectStringKey(), connectString);
			serverConnector = new UserServerConnector(this, props);
		}

		return (UserServerConnector)serverConnector;

	}

	/**
	 * Sets the property only when the value is not null.
	 */
	private static void setIfPresent(Properties props, String key, String value)
	{
		if (value != null)
			props.setProperty(key, value);
	}

	/**
	 * Returns the EditComponent for the data object.
	 */
	public EditComponent getEditComponent()
	{
		debugOut("in getEditComponent");

		editComponent = new AdministeredServerEditComponent(this);

		editComponent.getNameLabel().setText("User Manager Name:");

		editComponent.getNameField().setInputVerifier(new NonDuplicateJTextComponentVerifier
												      (InsightAdministrator.getExistingUserServerNames
												       (name)));
		editComponent.getNameField().setText(getName());

		if ((getConnectString() != null) && (getConnectString().length() > 0))
		{
			editComponent.getConnectStringField().setText(getConnectString());
		}

		if ((databaseUsername != null) && (databaseUsername.length() > 0))
		{
			editComponent.getDatabaseUsernameField().setText(databaseUsername);
		}

		if ((databasePassword != null) && (databasePassword.length() > 0))
		{
			editComponent.getDatabasePasswordField().setText(databasePassword);
		}

		if ((databaseConnector != null) && (databaseConnector.length() > 0))
		{
			editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
		}

		if ((globalEscapeDelimiter != null) && (globalEscapeDelimiter.length() > 0))
		{
			editComponent.getGlobalEscapeDelimiterField().setText(globalEscapeDelimiter);
		}

		if ((unicodeFieldPrefix != null) && (unicodeFieldPrefix.length() > 0))
		{
			editComponent.getUnicodeFieldPrefixField().setText(unicodeFieldPrefix);
		}

		if ((jdbcDriverName != null) && (jdbcDriverName.length() > 0))
		{
			editComponent.getJdbcDriverNameField().setText(jdbcDriverName);
		}

		if ((jdbcUrlPrefix != null) && (jdbcUrlPrefix.length() > 0))
		{
			editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
		}

		if ((configFilePath != null) && (configFilePath.length() > 0))
		{
			editComponent.getConfigFileNameField().setText(configFilePath);
		}

		editComponent.setJdbcFieldsAppropriately();
		editComponent.getNameField().selectAll();

		//Insure path is visible by seting the caret position
		editComponent.getConfigFileNameField().setCaretPosition(0);

		return editComponent;

	}

	/**
	 * Returns the Save Button text
	 */
	public String getSaveButtonText()
	{
		if(isNew())
			return "Save";
		else
			return "Save";

	}

	/**
	 * Indicates whether this is a newly created object
	 */
	public boolean isNew()
	{
		// An empty name marks an object that has not been registered yet. A null name counts as
		// not new.
		if ("".equals(getName()))
			return true;
		else
			return false;

	}

	/**
	 * Returns the edit window title for this object
	 */
	public String getEditWindowTitle()
	{
		if(isNew())
			return "Register New User Manager";
		else
			return "Edit User Manager - " + getName();

	}

	/**
	 * Returns an icon for the edit window
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-node-icon.gif");
 	}

	/**
	 * Returns the Hastable appropriate to the object in the directory cache
	 */
	protected Hashtable getEditDialogCache(EditableDataObject obj)
	{
		// The first matching instanceof wins, so each kind of edited object has its own cache
		// table. Types not listed here fall through to the superclass, and a null object has no
		// cache.
		if (obj != null)
		{
			if (obj instanceof UserServerCollection)
				return collectionsTable;
			else if (obj instanceof UserServerUser)
				return usersTable;
			else if (obj instanceof UserServerUserGroup)
				return groupsTable;
			else if (obj instanceof UserServerUserProfile)
				return profilesTable;
			else if (obj instanceof ImageGroupFileDataObject)
				return imageGroupFilesTable;
			else if (obj instanceof UsImageGroupFilePath)
				return imageGroupFilePathsTable;
			else if (obj instanceof UserServerShare)
				return sharesTable;
			else
				return super.getEditDialogCache(obj);

		}
		else
		{
			return null;
		}
	}

	/**
	 * Updates information in the UserServer's parent node of the EditableDataObject.
	 */
	public void updateParentNode(EditableDataObject obj)
	{
		// Each record type refreshes the matching child node of the UserServerNode. Image group
		// file objects refresh their own display instead. UsImageGroupFilePath is not matched here
		// and goes to the superclass.
		if (obj != null)
		{
			if (obj instanceof UserServerCollection)
			{
				((UserServerNode)parentNode).collectionsNode.updateInformationDisplay();
			}
			else if (obj instanceof UserServerUser)
			{
				((UserServerNode)parentNode).usersNode.updateInformationDisplay();
			}
			else if (obj instanceof UserServerUserGroup)
			{
				((UserServerNode)parentNode).groupsNode.updateInformationDisplay();
			}
			else if (obj instanceof UserServerShare)
			{
				((UserServerNode)parentNode).sharesNode.updateInformationDisplay();
			}
			else if (obj instanceof UserServerUserProfile)
			{
				((UserServerNode)parentNode).profilesNode.updateInformationDisplay();
			}
			else if (obj instanceof ImageGroupFileDataObject)
			{
				((ImageGroupFileDataObject)obj).updateInformationDisplay();
			}
			else
			{
				super.updateParentNode(obj);
			}
		}
	}

	/////////////////////////////////////////////
	// Methods to retrieve local server properties
	/////////////////////////////////////////////

	/**
	 * Returns a Vector of all the UserServerCollection records in the database being
	 * used by this User Manager.
	 */
	public Vector getCollections(boolean refresh)
	{
		// Without read permission an empty Vector is returned, never null. The wait cursor is
		// shown only while the database call runs.
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector results = getUserServerConnector().getCollectionRecords(refresh);

			insightAdministrator.showWaitCursor(false);

			return results;
		}
		else return new Vector();//send back an empty vector if no permission

	}

	/**
	 * Tries to read in the contents of the directory and extract the Locales for which a internationalization
	 * (locale) file exists.
	 */
	private Vector getLocaleFileLanguages(String directoryPath, boolean languageDirectories)
	{
		//Vector holds all of the languages found in the directory
		Vector languageVec = null;

		debugOut("Trying: " + directoryPath, Debug.HIGH);
		try
		{
			//File object for the directory
			File server4Directory = new File(directoryPath);

			//Retrieve contents of directory
			File[] filenames = server4Directory.listFiles();

			// The Vector is created only after listFiles succeeds. If the directory is missing or
			// cannot be listed, filenames is null, the exception is caught, and this method
			// returns null rather than an empty Vector.
			languageVec = new Vector();

			for(int j = 0; j < filenames.length; j++)
			{
				//Get the filename by itself
				String filename = filenames[j].getName();

				// Check to see if this is a localeFile  directory
				if (languageDirectories)
				{
					if (filenames[j].isDirectory())
					{
						filename = filename.substring(0);

						debugOut("filenameBody is: " + filename);

						String LanguageID = "";
						String CountryID = "";

						//split the name on underscores into language and country
						Vector tokenVector = new Vector();
						// A directory name is split on underscores into language and country. For
						// example, "fr_CA" gives Locale("fr","CA"), "de" gives Locale("de",""),
						// and any further parts are ignored.
						StringTokenizer st = new StringTokenizer(filename,"_");

						while(st.hasMoreTokens())
						{
							tokenVector.addElement(st.nextToken());
						}

						if(tokenVector.size() > 0)
						{
							LanguageID = (String)tokenVector.elementAt(0);
						}

						if(tokenVector.size() > 1)
						{
							CountryID = (String)tokenVector.elementAt(1);
						}

						//make new locale
						Locale tempLocale = new Locale(LanguageID, CountryID);

						languageVec.addElement(tempLocale);
					}
				}
				else
				{
					//If the file is a config file
					if(filename.endsWith("conf"))
					{
						// This cuts at the first dot, so "a.b.conf" gives "a". The match is
						// endsWith("conf"), so it needs no dot before it. A name that starts with
						// a dot gives index 0 and is skipped.
						int extensionIndex = filename.indexOf(".");
						if(extensionIndex > 0)
						{
							//Remove the extension from the filename
							filename = filename.substring(0, extensionIndex);
							debugOut("filenameBody is: " + filename);

							String LanguageID = "";
							String CountryID = "";

							//split the name on underscores; the second and third parts
							//are the language and country
							Vector tokenVector = new Vector();
							// The first part is a prefix and is skipped. For example,
							// "Insight_fr_CA.conf" gives the tokens [Insight, fr, CA] and so
							// Locale("fr","CA").
							StringTokenizer st = new StringTokenizer(filename,"_");

							while(st.hasMoreTokens())
							{
								tokenVector.addElement(st.nextToken());
							}

							if(tokenVector.size() > 1)
							{
								LanguageID = (String)tokenVector.elementAt(1);
							}

							if(tokenVector.size() > 2)
							{
								CountryID = (String)tokenVector.elementAt(2);
							}

							//make new locale
							Locale tempLocale = new Locale(LanguageID, CountryID);

							languageVec.addElement(tempLocale);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getLocaleFileLanguages");
		}

		return languageVec;
	}

	/**
	 * Returns a Vector that contains all the Locales that have Collections
	 * assoc. with them
	 */
	public Vector getAvailableLocales()
	{
		debugOut("in getAvailableLocales()...", Debug.MEDIUM);

		//Vector which holds the languages that have collections
		Vector languageVec = null;

		try
		{
			//
			// Retrieve Locales using Locale files and Directories
			//

			// Without a config file path, use the database
			if ((configFilePath == null) || (configFilePath.equals("")))
			{
				languageVec = getUserServerConnector().getCollectionsLanguages();
			}
			else
			{
				//Path of the config file
				String loadFilePath = getConfigFilePath();

				debugOut("loadFilePath is: " + loadFilePath, Debug.HIGH);

				// get the directory that the config file is in
				if (loadFilePath != null)
				{
					//String pathToServer is the directory portion of the path
					//without the filename itself.
					File server4Directory = new File(loadFilePath);
					String pathToServer = server4Directory.getParent();

					debugOut("pathToServer is: " + pathToServer, Debug.HIGH);

					//Retrieve directory Locale files are in
					languageVec = getLocaleFileLanguages(pathToServer + File.separator + "Locale-Files", true);

					//If there are no more than 0 languages in the languageVec
					//then see if there are Locale files in the server directory
					if(languageVec == null || languageVec.size() <= 0)
					{
						//Check for "Locale" files in the server directory
						languageVec = getLocaleFileLanguages(pathToServer, false);
					}
				}

				//If there are no more than 0 languages in the languageVec
				//then directory did not exist or it was empty or contained no Locale files
				if(languageVec == null || languageVec.size() <= 0)
				{
					// else get Collection Languages from Database
					languageVec = getUserServerConnector().getCollectionsLanguages();
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure in the file lookup also falls back to the database languages.
			debugOut("Exception in getAvailableLocales(): " + ex, Debug.HIGH);

			//If there are no more than 0 languages in the languageVec
			//then directory did not exist or it was empty or contained no Locale files
			if(languageVec == null || languageVec.size() <= 0)
			{
				// else get Collection Languages from Database
				languageVec = getUserServerConnector().getCollectionsLanguages();
			}
		}

		// Insure English is always an option
		try
		{
			if (languageVec == null)
			{
				languageVec = new Vector();
			}

			Locale englishLocale = new Locale("en", "US");

			if (!languageVec.contains(englishLocale))
			{
				languageVec.addElement(englishLocale);
			}
		}
		catch (NullPointerException npx)
		{
		}

		return languageVec;
	}

	/**
	 * Returns a Vector of all the UserServerUser records in the database being
	 * used by this User Manager.
	 */
	public Vector getUsers()
	{
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector results = getUserServerConnector().getUserRecords();

			insightAdministrator.showWaitCursor(false);

			return results;
		}
		else return new Vector();//send back an empty vector if no permission

	}

	/**
	 * Returns a Vector of all the UserServerUserGroup records in the database being
	 * used by this User Manager.
	 */
	public Vector getUserGroups()
	{
		return getUserGroups(true);
	}

	/**
	 * Returns a Vector of all the UserServerUserGroup records in the database being
	 * used by this User Manager.
	 */
	public Vector getUserGroups(boolean reload)
	{
		if (hasServerReadPermission(true))
		{
			// With reload false, the cached groups are reused. An empty result is treated as not
			// loaded and is fetched again on every call.
			if (reload || (userGroups == null) || (userGroups.size() == 0))
			{
				insightAdministrator.showWaitCursor(true);

				userGroups = getUserServerConnector().getUserGroupRecords();

				insightAdministrator.showWaitCursor(false);
			}

			return userGroups;
		}
		else return new Vector();//send back an empty vector if no permission

	}

	/**
	 * Maintains the config file properties for this UserServer.
	 */
	public void refreshConfigurationFileProperties()
	{
		debugOut("in refreshConfigurationInformation()...");

		insightAdministrator.showWaitCursor(true);

		configFileProperties = new UserServerConfigurationFileProperties(this, configFilePath);
		configFileProperties.refresh();

		insightAdministrator.showWaitCursor(false);

	}

	/**
	 * Returns this UserServer's image group file path as set in the configuration file.
	 */
	public String getImageGroupFilePath()
	{
		return igfManager.getGroupFilePath();
	}

	/**
	 * Sets the image group file path for this UserServer. This path will be used for all
	 * image group file operations.
	 */
	public void setImageGroupFilePath(String path)
	{
		igfManager.setGroupFilePath(path, false);
	}

	/**
	 * Returns whether the image group file path set for this UserServer is valid, i.e. the
	 * directory exists.
	 */
	public boolean doesImageGroupFilePathExist()
	{
		return igfManager.groupFilePathExists();
	}

	/**
	 * Returns a list of the image group files found at the specified directory and subdirectory combination.
	 * The list returned contains image group file info objects describing each group.
	 */
	public List getImageGroupFileList(String directory, String subdirectory)
	{
		return igfManager.getImageGroupFileInfoList(directory, subdirectory, 0);
	}

	/**
	 * Retrieves a specific group file from the disk and returns the class that represents the file.
	 */
	public ImageGroupFile getImageGroupFile(String directory, String subdirectory, String groupName)
	{
		return igfManager.getImageGroupFile(directory, subdirectory, 0, groupName);
	}

	/**
	 * Renames a specific image group file.  Returns true if successful, otherwise false
	 */
	public boolean renameImageGroupFile(String directory, String subdirectory,
										ImageGroupFile groupFile, String newGroupName)
	{
		boolean renamed = false;
		// The old file is deleted before the renamed one is saved. If the save fails, the original
		// is saved again under its old name, and false is returned.
		String oldGroupName = groupFile.getGroupName();
		boolean deleted = deleteImageGroupFile(directory, subdirectory, groupFile);

		if (deleted)
		{
			groupFile.setGroupName(newGroupName);
			boolean saved = igfManager.saveImageGroupFile(directory, subdirectory, 0, groupFile, true);

			if (saved)
			{
				debugOut(groupFile.getGroupName() + " successfully renamed.");

				renamed = true;
			}
			else
			{
				debugOut("Could not save " + groupFile.getGroupName() + ".");
				groupFile.setGroupName(oldGroupName);
				igfManager.saveImageGroupFile(directory, subdirectory, 0, groupFile, true);
			}
		}
		else
		{
			debugOut("Could not rename " + groupFile.getGroupName() + " to " + newGroupName
					 + "; " + groupFile.getGroupName() + " could not be deleted.");
		}

		return renamed;
	}

	/**
	 * Removes a specific group file from the disk.  Returns true if deleted, otherwise false.
	 */
	public boolean deleteImageGroupFile(String directory, String subdirectory, ImageGroupFile file)
	{
		// The first two path arguments are passed as empty strings, and the 0 matches the value
		// used by the other image group file calls.
		return igfManager.deleteImageGroupFile("", "", directory, subdirectory, 0, file.getGroupName(), true);
	}

	/**
	 * Returns a Vector of all the UserServerShare records in the database being
	 * used by this User Manager.
	 */
	public List getUserShares()
	{
		if (hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			List results = getUserServerConnector().getUserShareRecords();

			insightAdministrator.showWaitCursor(false);

			return results;
		}
		else return new ArrayList();//send back an empty list if no permission

	}

	/**
	 * Prints the specified debugging message at debug level 2
	 */
	public static void debugOut(String msg)
	{
		// Messages from this class default to debug level 2.
		debugOut(msg, Debug.MEDIUM);

	}

	/**
	 * Prints the specified debugging message at the specified debug level.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("UserServer: " + msg, level);

	}

}
